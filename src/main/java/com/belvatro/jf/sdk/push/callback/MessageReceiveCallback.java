/*
 * Receives each frame the session server sends, as a TlvFrame.
 */
package com.belvatro.jf.sdk.push.callback;

import com.belvatro.jf.sdk.push.avenue.TlvFrame;

/**
 * 会话服务器消息接收回调
 */
public interface MessageReceiveCallback {

	public void onReceive(TlvFrame message);
}
