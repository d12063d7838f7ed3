/*
 * Turns JSON text into model objects, lists of models, or a fixed-key Map. Parse and reflection
 * errors are logged through PushLog and turn into a null result, so callers must check for null
 * rather than catch exceptions.
 */
package com.belvatro.jf.sdk.push.json;

import com.belvatro.jf.sdk.push.util.PushLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>   @Note Json 数据与 Model 之间的转换  </pre>
 */
public class ObjectMapper {

	/**
	 * 根据Json数据 生成 Model
	 * 
	 * @param jsonData
	 * @param modelClass
	 * @return
	 */
	public static <T> T bindModel(String jsonData, Class<T> modelClass) {
		// Any JSON, instantiation or access failure falls through to the final return null.
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			try {
				// modelClass needs an accessible no-arg constructor, or the exception is logged
				// and null is returned.
				T model = modelClass.newInstance();
				Iterator it = jsonObject.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					// Every value is passed as its toString form, so numbers and nested objects
					// arrive at ModelReflector as strings.
					ModelReflector.setProperty(model, key, jsonObject.get(key)
							.toString());
				}

				return model;
			} catch (IllegalAccessException e) {
				PushLog.exception(e.getMessage());
			} catch (InstantiationException e) {
				PushLog.exception(e.getMessage());
			}

		} catch (JSONException e) {
			PushLog.exception(e.getMessage());
		}
		return null;
	}

	/**
	 * 将Json 数组数据 生成Model 列表
	 * 
	 * @param jsonData
	 * @param modelClass
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> bindModelList(String jsonData, Class<T> modelClass) {
		// Input that is not a JSON array gives null. An array gives a list, which may be empty,
		// with failed elements left out.
		List<T> modelList = null;

		try {
			JSONArray jsonArray = new JSONArray(jsonData);
			modelList = new ArrayList<T>();
			for (int i = 0; i < jsonArray.length(); i++) {

				// Each element is turned back into text and parsed again by bindModel.
				T model = bindModel(jsonArray.get(i).toString(), modelClass);
				if (model != null) {

					modelList.add(model);
				}
			}
		} catch (JSONException e) {
			PushLog.exception(e.getMessage());
			// An error partway through the loop throws away the items already bound.
			modelList = null;
		}

		return modelList;
	}

	/**
	 * 将Json 数据转换成Map集合
	 * 
	 * @param jsonData
	 * @return
	 */
	public static Map bindDataToMap(String jsonData) {
		Map dataMap = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonData);

			dataMap = new HashMap();
			// "code" and "data" are required: if either is missing, getString throws and the whole
			// map becomes null.
			dataMap.put("code", jsonObject.getString("code"));
			
			String message = "";
			try {
				message = jsonObject.getString("msg");
			} catch (Exception e) {
			}
			// "message" overrides "msg" when both are present:
			// {"code":"0","msg":"a","message":"b","data":"x"} gives message "b". If neither is
			// present, the value is "".
			try {
				message = jsonObject.getString("message");
			} catch (Exception e) {
			}
			dataMap.put("message", message);
			dataMap.put("data", jsonObject.getString("data"));
		} catch (JSONException e) {
			dataMap = null;
			PushLog.exception(e.getMessage());
		}

		return dataMap;
	}

}
