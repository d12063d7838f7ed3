/*
 * Gson-mapped model of the server's JSON reply: a server time plus a list of entries, each holding
 * a time string, a message and key/value parameter pairs.
 */
package com.quararex.mypush;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/* 返回结果的json数据，这里进行封装处理 */
public class ResponseData implements Serializable {
	@SerializedName("time")
	public long serverTime;
	@SerializedName("list")
	public List<dataRev> dataList;

	public class dataRev implements Serializable {
		@SerializedName("time")
		public String time;
		@SerializedName("msg")
		public String message;
		@SerializedName("params")
		public List<paramRev> paramList;
	}

	public class paramRev implements Serializable {
		@SerializedName("key")
		public String key;
		@SerializedName("value")
		public String value;
	}
}
