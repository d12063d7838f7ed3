/*
 * Builds a device identifier as "IMEI-AndroidID". Each part is read in its own try block, so one
 * failed lookup still leaves the other, and the dash is always present.
 */
package com.belvatro.jf.sdk.push.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AndroidInfo {

	/**
	 * 设备标识：IMEI与Android ID拼接（取不到的部分为空）
	 */
	public static String getDeviceIdAndroidId(Context ctx) {
		String imei = null;
		try {
			// A missing service or a denied permission throws inside the try block; the exception
			// is logged and the IMEI stays null.
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			PushLog.error("AndroidInfo", "getDeviceId " + e.toString());
		}
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			PushLog.error("AndroidInfo", "getAndroidId " + e.toString());
		}
		// With neither value available the result is just "-".
		return (imei == null ? "" : imei) + "-" + (androidId == null ? "" : androidId);
	}
}
