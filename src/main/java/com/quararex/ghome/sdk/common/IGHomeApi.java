/*
 * Facade that each channel implements for initialization, intent handling, account, payment,
 * tickets, area and product configuration, lifecycle, the float icon and extension commands. Every
 * call takes the current Activity except setReleaseEnvironment and getChannelCode. Results come
 * back as a code, a message and a string map.
 */
package com.quararex.ghome.sdk.common;

import android.app.Activity;

import java.util.Map;

/**
 * The GHome account and payment facade. Each asynchronous call answers once through its Callback.
 */
public interface IGHomeApi {

	/**
	 * GHomeApiBase puts configuration JSON in data under the key "data".
	 */
	interface Callback {
		void callback(int code, String message, Map<String, String> data);
	}

	void setReleaseEnvironment(boolean release);

	void initialize(Activity activity, String gameId, Callback callback);

	void handlerIntent(Activity activity, Callback callback);

	void destroy(Activity activity);

	void login(Activity activity, Callback callback);

	void logout(Activity activity, Callback callback);

	void pay(Activity activity, String orderId, String areaId, String productId, String extend, Callback callback);

	void getTicket(Activity activity, String appId, String areaId, Callback callback);

	void loginArea(Activity activity, String areaId);

	void getProductConfig(Activity activity, Callback callback);

	void getAreaConfig(Activity activity, Callback callback);

	void resume(Activity activity);

	void pause(Activity activity);

	void showFloatIcon(Activity activity, boolean show, int align);

	/**
	 * Constants defines ERROR_PARAMS and ERROR_UNSUPPORTED for commands that lack params or that
	 * the channel can't perform.
	 */
	void doExtend(Activity activity, int command, Map<String, String> params, Callback callback);

	String getChannelCode();
}
