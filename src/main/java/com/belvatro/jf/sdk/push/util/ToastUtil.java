/*
 * Shows toast messages from any thread by posting each one to the main looper. Messages can be
 * literal text or a string resource id, and both default to a short duration.
 */
package com.belvatro.jf.sdk.push.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Bound to the main looper when the class loads, so every posted toast runs on the UI thread.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	static Toast toast = null;
	static Object synObj = new Object();

	public static void showMessage(final Context context, final String msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * Toast.makeText treats msg as a string resource id.
	 */
	public static void showMessage(Context context, final int msg) {
		showMessage(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context context, final String msg, final int len) {
		handler.post(new Runnable() {
			public void run() {
				// Each post builds and shows a new Toast.
				Toast toast = Toast.makeText(context, msg, len);
				toast.show();
			}
		});

	}

	public static void showMessage(final Context context, final int msg, final int len) {
		handler.post(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, msg, len);
				toast.show();
			}
		});

	}
}
