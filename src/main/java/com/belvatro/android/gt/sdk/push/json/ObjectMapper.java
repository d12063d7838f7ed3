/*
 * Turns JSON text into model objects, lists of them, or a fixed three-key map. bindModel creates
 * the class through its no-argument constructor and hands each key with its value's string form to
 * ModelReflector.setProperty. bindModelList parses an array and runs each element through
 * bindModel. Failures are logged and come back as null instead of being thrown.
 */
package com.belvatro.android.gt.sdk.push.json;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {
	
	/**
	 * json string to Bean
	 * @param content
	 * @param modelClass
	 * @return
	 */
	public static <T> T bindModel(String content, Class<T> modelClass) {
		// Returns null when content is not a JSON object or modelClass cannot be created through a
		// no-argument constructor.
		try {
			JSONObject mjson = new JSONObject(content);
			T model = null;
			try {
				model = modelClass.newInstance();
				Iterator<String> keysIterator = mjson.keys();
				while (keysIterator.hasNext()) {
					String key = keysIterator.next().toString();
					// Every value is passed as text: numbers as their decimal form, nested objects
					// or arrays as JSON text, and JSON null as its toString form.
					ModelReflector.setProperty(model, key,mjson.get(key).toString());
				}
				return model;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
			}
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}
	
	/**
	 * json string to java Bean List
	 * @param content
	 * @param modelClass
	 * @return
	 */
	public static <T> List<T> bindModelList(String content,Class<T> modelClass) {
		try {
			JSONArray mjson = new JSONArray(content);
			List<T> beanList = new ArrayList<T>();
			for (int i = 0; i < mjson.length(); i++) {
				// An element that fails to bind is skipped, so the list can be shorter than the
				// array. Only an unparseable array returns null rather than an empty list.
				T model = bindModel(mjson.get(i).toString(),modelClass);
				if (model != null){
					beanList.add(model);
				}
			}
			return beanList;
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}
	
	
	public static Map bindDataToMap(String content) {
		Map<String,String> map = null;
		try {
			JSONObject mjson = new JSONObject(content);
			map = new HashMap<String,String>();
			// "code" and "data" are required: if either is missing, JSONException makes the whole
			// result null.
			map.put("code", mjson.getString("code"));
			String msg = "";
			try {
				msg = mjson.getString("msg");
			} catch (Exception e) {
			}
			// Read after "msg", so when both keys exist "message" wins. When neither exists, the
			// stored message is the empty string.
			try {
				msg = mjson.getString("message");
			} catch (Exception e) {
			}
			map.put("message", msg);
			map.put("data", mjson.getString("data"));
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
			map = null;
		}
		return map;
	}
}
