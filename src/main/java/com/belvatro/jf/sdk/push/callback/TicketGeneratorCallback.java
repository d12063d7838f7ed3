package com.belvatro.jf.sdk.push.callback;

import android.content.Context;

/**
 * 用户凭证生成回调
 */
public interface TicketGeneratorCallback {

	/**
	 * @return 用户凭证，获取失败时为null
	 */
	public String getTicket(Context context, String appId, String areaId);
}
