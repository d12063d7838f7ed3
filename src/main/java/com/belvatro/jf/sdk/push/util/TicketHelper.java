/*
 * Turns the asynchronous ticket request into a blocking call. It starts the request with a
 * callback, then parks the calling thread on a private lock until the callback reports a result
 * code or the timeout passes. The ticket, or null, is then returned.
 */
package com.belvatro.jf.sdk.push.util;

import android.content.Context;

import com.belvatro.jf.sdk.push.callback.TicketGeneratorCallback;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 凭证生成辅助类
 */
public class TicketHelper implements TicketGeneratorCallback {

	@Override
	public String getTicket(Context context, String appId, String areaId) {
		return my_getTicket(context, appId, areaId);
	}

	/**
	 * 获取用户凭证
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param appId
	 *            应用程序ID
	 * @param areaId
	 *            区域ID
	 * @return String 用户凭证
	 */
	public static String my_getTicket(Context context, String appId, String areaId) {

		// Uses a default wait of 5000 ms.
		return my_getTicket(context, appId, areaId, 5000);
	}

	public static String my_getTicket(Context context, String appId, String areaId, int timeoutMills) {
		PushLog.debug(TicketHelper.class.getSimpleName(), "appId: " + appId + ", areaId: " + areaId);
		String ticketId = null;
		// The lock and the map are shared between the caller and the callback thread, and both
		// read or write the map only while holding the lock.
		final Object lock = new Object();
		final HashMap<String,String> ticketMap = new HashMap<String,String>();
		try{
		GamePlus.my_getTicket(context, appId, areaId, new GetTicketCallback() {
	
			@Override
			public void callback(int code, String token, Map<String, String> userInfo) {
				synchronized (lock) {
					// A ticket is stored only on code 0 with non-null user info. The code is
					// stored every time, so the waiter can tell that an answer arrived.
					if (code == 0 && userInfo != null) {
						String ticket = userInfo.get("ticket");
						ticketMap.put("ticket",ticket);
					
					}
					ticketMap.put("code", code + "");
					lock.notify();
				}
			}
		});
		synchronized (lock) {
			// the callback may have answered already
			if (!ticketMap.containsKey("code")) {
				// Returns on notify or after timeoutMills; with 0, Object.wait waits with no time
				// limit.
				lock.wait(timeoutMills);
			}
			// Stays null after a timeout or a nonzero code.
			ticketId = ticketMap.get("ticket");
		}
		}catch (Exception ex) {
			PushLog.error(TicketHelper.class.getSimpleName(),"my_getTicket exception");
		}
		return ticketId;
	}
}
