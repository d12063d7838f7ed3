// Stand-in for the GamePlus SDK's SharedPreferencesUtil (com.nornetia.gameplus.util): the SDK's own
// preferences file, where GamePlus keeps the login info (gl_userid, gl_ticket, gl_phone).
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private static final String NAME = "gameplus";

	public static String getSharedPreferencesValue(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void setSharedPreferencesValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}
