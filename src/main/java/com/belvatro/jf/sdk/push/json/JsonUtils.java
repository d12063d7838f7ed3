package com.belvatro.jf.sdk.push.json;

import com.belvatro.jf.sdk.push.util.PushLog;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>   @Note Json的一些辅助方法  </pre>
 */
public class JsonUtils {

	/**
	 * 根据Json数据 生成 Model
	 * 
	 * @param jsonData
	 * @param modelClass
	 * @return
	 */
	public static <T> T bindData(Object jsonData, Class<T> modelClass) {
		// jsonData must not be null. Using toString lets a JSONObject or a raw String both work.
		return ObjectMapper.bindModel(jsonData.toString(), modelClass);
	}

	/**
	 * 将Json 数组数据 生成Model 列表
	 * 
	 * @param jsonData
	 * @param modelClass
	 * @return
	 */
	public static <T> List<T> bindDataList(Object jsonData, Class<T> modelClass) {
		return ObjectMapper.bindModelList(jsonData.toString(), modelClass);
	}

	/**
	 * 将Json 数据转换成Model 一般用于自定义 格式json
	 * 
	 * @param jsonData
	 * @return
	 */
	public static Map bindDataToModel(String jsonData) {
		return ObjectMapper.bindDataToMap(jsonData);
	}

	/**
	 * <pre>   @Note 从json 字符串 获取key对应的value    </pre>
	 * 
	 * @param json
	 * @param key
	 * @return
	 */
	public static String getValue(String json, String key) {
		String value = null;

		// Only text wrapped in braces is parsed. Anything else, including JSON arrays, returns
		// null without logging.
		if (json != null && key != null && json.startsWith("{")
				&& json.endsWith("}")) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				Iterator it = jsonObject.keys();
				while (it.hasNext()) {
					String k = it.next().toString();
					// Keys match without regard to case. When several keys differ only by case,
					// the first one in iteration order wins.
					if (k.equalsIgnoreCase(key)) {
						// Non-string values come back as their JSON text.
						value = jsonObject.get(k).toString();
						break;
					}
				}
			} catch (JSONException e) {
				PushLog.exception(e.getMessage());
			}
		}

		return value;
	}
	
}
