/*
 * Serializable holder pairing a message id with a times value, both kept as plain strings that are
 * set at construction or through setters.
 */
package com.belvatro.jf.sdk.push.model;

import java.io.Serializable;

/**
 * <pre>	@Note   点击了信息的model     	</pre>
 */
public class ClickMsgModel implements Serializable{

	private String msgId;
	private String times;
	
	public ClickMsgModel(String msgId, String times){
		this.msgId = msgId;
		this.times = times;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	
	
	
	
}
