// Stand-in for the GamePlus SDK's LogDebugger (com.nornetia.gameplus.log): println prints only while
// Assembly.showDebugLog is on (GamePlus.setLogEnabled); info, error and exception always print.
package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

public class LogDebugger {

	public static void println(String msg) {
		if (Assembly.showDebugLog && msg != null)
			System.out.println(msg);
	}

	public static void exception(String msg) {
		if (msg != null)
			System.out.println(msg);
	}

	public static void info(String tag, String msg) {
		if (msg != null)
			Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		if (msg != null)
			Log.e(tag, msg);
	}
}
