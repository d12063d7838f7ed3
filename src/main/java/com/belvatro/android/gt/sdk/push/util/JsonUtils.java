/*
 * Entry points that pass text on to ObjectMapper, plus a case-insensitive lookup of one key in a
 * JSON object string.
 */
package com.belvatro.android.gt.sdk.push.util;

import com.belvatro.android.gt.sdk.push.json.ObjectMapper;
import com.belvatro.android.gt.sdk.push.log.LogDebugger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	public static <T> T bindData(Object data,Class<T> modelClass){
		// Uses data.toString(), so a String or a JSONObject both work. Null data throws
		// NullPointerException.
		return ObjectMapper.bindModel(data.toString(),modelClass);
	}
	
	public static <T> List<T> bindDataList(Object data,Class<T> modelClass){
		return ObjectMapper.bindModelList(data.toString(),modelClass);
	}
	
	public static Map bindDataToModel(String response) {
		return ObjectMapper.bindDataToMap(response);
	}
	
	
	public static String getValue(String value,String key) {
		String res = null;
		// Only text that starts with "{" and ends with "}" is parsed, so surrounding whitespace
		// gives null. A missing key or a parse error also gives null.
		if (value != null && key != null && value.startsWith("{") && value.endsWith("}")) {
			try {
				JSONObject mjson = new JSONObject(value);
				Iterator keys = mjson.keys();
				String keyTemp;
				while (keys.hasNext()) {
					keyTemp = keys.next().toString();
					// The first key that matches ignoring case wins, in the JSONObject's key
					// order. The value comes back as its string form.
					if (keyTemp != null
							&& keyTemp.equalsIgnoreCase(key)) {
						res = mjson.get(keyTemp).toString();
						break;
					}
				}
			} catch (JSONException e) {
				LogDebugger.exception(e.getMessage());
			}
		}
		return res;
	}
}
