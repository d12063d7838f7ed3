package com.belvatro.jf.sdk.push.network;

import android.content.Context;

import com.belvatro.jf.sdk.push.avenue.TlvMessage;

/**
 * A request to the session server: the message and when it was created.
 */
public class Request {
	public TlvMessage msg;
	public long createTime;

	public Request(Context ctx, Object callback, TlvMessage msg) {
		this.msg = msg;
		this.createTime = System.currentTimeMillis();
	}
}
