package com.nornetia.gameplus.upgradeutil.http;

/** A reply: its HTTP status and the body read as T (String, or the downloaded File). */
public class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
