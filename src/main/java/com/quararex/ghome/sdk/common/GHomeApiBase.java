/*
 * Implements the part of IGHomeApi that every channel shares by forwarding to GamePlus: eight of
 * its sixteen methods. A channel subclass supplies initialize, handlerIntent, destroy, login,
 * logout, pay, doExtend and getChannelCode. Results from GamePlus may arrive on any thread, so
 * each one goes through doCallback, which delivers it on the activity's UI thread.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.log.LogDebugger;

import java.util.HashMap;
import java.util.Map;

/**
 * What every channel shares: these calls go straight to GamePlus. Answers reach the caller on the
 * activity's UI thread.
 */
public abstract class GHomeApiBase implements IGHomeApi {

	@Override
	public void setReleaseEnvironment(boolean release) {
		GamePlus.setReleaseEnvironment(release);
	}

	@Override
	public void getTicket(final Activity activity, String appId, String areaId, final IGHomeApi.Callback callback) {
		// Logs the ids asked for, before GamePlus is called.
		LogDebugger.println("GHomeApiBase.getTicket() -> appId=" + appId + " areaId=" + areaId);
		GamePlus.my_getTicket(activity, appId, areaId, new GetTicketCallback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				// The data map from GamePlus is passed on unchanged.
				doCallback(activity, callback, code, message, data);
			}
		});
	}

	@Override
	public void loginArea(Activity activity, String areaId) {
		LogDebugger.println("GHomeApiBase.loginArea() -> areaId=" + areaId);
		// Fire-and-forget: there is no callback for the area login.
		GamePlus.my_loginArea(activity, areaId);
	}

	@Override
	public void getProductConfig(final Activity activity, final IGHomeApi.Callback callback) {
		GamePlus.my_getProductConfiguration(activity, new ConfigurationCallback() {
			@Override
			public void callback(int code, String message, String data) {
				// The JSON string is wrapped in a map, so both configuration calls answer through
				// the same Callback as getTicket.
				doCallback(activity, callback, code, message, dataMap(data));
			}
		});
	}

	@Override
	public void getAreaConfig(final Activity activity, final IGHomeApi.Callback callback) {
		GamePlus.my_getAreaConfiguration(activity, new ConfigurationCallback() {
			@Override
			public void callback(int code, String message, String data) {
				doCallback(activity, callback, code, message, dataMap(data));
			}
		});
	}

	@Override
	public void resume(Activity activity) {
		GamePlus.my_resume(activity);
	}

	@Override
	public void pause(Activity activity) {
		GamePlus.my_pause(activity);
	}

	@Override
	public void showFloatIcon(Activity activity, boolean show, int align) {
		GamePlus.my_showFloatIcon(activity, show, align);
	}

	/** The configuration JSON goes to the caller under "data". */
	private static Map<String, String> dataMap(String data) {
		Map<String, String> map = new HashMap<String, String>();
		// A null data string still gives a one-entry map with a null value.
		map.put("data", data);
		return map;
	}

	/** Calls back on the activity's UI thread (at once when already on it). */
	public static void doCallback(Activity activity, final IGHomeApi.Callback callback, final int code, final String message,
			final Map<String, String> data) {
		// runOnUiThread runs the Runnable at once when called on the UI thread and posts it
		// otherwise; the activity must not be null.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null callback is allowed; the result is then dropped.
				if (callback != null) {
					callback.callback(code, message, data);
				}
			}
		});
	}

	/** Shows the message as a toast, then calls back, on the activity's UI thread. */
	public static void doToastAndCallback(final Activity activity, final IGHomeApi.Callback callback, final int code,
			final String message, final Map<String, String> data) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The toast is made on the UI thread, since Toast needs a Looper thread, and it is
				// shown before the callback runs.
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				if (callback != null) {
					callback.callback(code, message, data);
				}
			}
		});
	}
}
