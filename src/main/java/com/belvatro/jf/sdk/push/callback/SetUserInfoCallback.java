package com.belvatro.jf.sdk.push.callback;

/**
 * 设置用户信息结果回调
 */
public interface SetUserInfoCallback {

	/**
	 * @param resCode 结果编码，0：成功，-1：传入参数不合法
	 * @param result  描述信息（ResultMsgMap）
	 */
	public void setUserInfoCallback(int resCode, String result);
}
