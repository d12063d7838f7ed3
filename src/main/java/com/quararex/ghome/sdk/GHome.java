/*
 * Adapts the GHome SDK interface onto GamePlus. Each entry point logs, switches to the activity's
 * UI thread, calls the matching GamePlus method and relays its code, message and data to the
 * caller's callback through doCallback. initialize fetches the app configuration and stores the
 * full-screen and portrait flags in static fields that login later passes to the login view, so
 * login relies on a completed initialize. The static initFlag makes a repeated initialize answer
 * success at once until destroy clears it. doExtend runs on the calling thread and handles only
 * command 1006.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.StringUtils;
import com.quararex.ghome.sdk.common.Constants;
import com.quararex.ghome.sdk.common.GHomeApiBase;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GHome extends GHomeApiBase {
	private static final String CHANNEL_MARKET_CODE = "A1";
	private static GHome instance;

	//行代中心游戏配置
	private static boolean isFullScreen=false;
	/**
	 * These flags are only ever set to true, from the configuration. destroy does not reset them,
	 * so values from an earlier configuration stay in effect.
	 */
	private static boolean isPortrait=false;

	//是否已初始化
	private static boolean initFlag=false;
	
	public static GHome getInstance() {
		if (instance == null) {
			instance = new GHome();
		}
		return instance;
	}

	@Override
	public void initialize(final Activity activity, final String gameId, final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.initialize() -> gameId=" + gameId);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// initFlag becomes true only after the configuration has been parsed. A failed or
				// still-pending initialization therefore lets a later call try again.
				if(!initFlag){
					try{
						GamePlus.setSdkVersion("3.0.3.4");
						GamePlus.my_initGame(activity, gameId);
						GamePlus.my_getAppConfiguration(activity, CHANNEL_MARKET_CODE, new ConfigurationCallback() {
							@Override
							public void callback(int code, String message, String data) {
								try {
									LogDebugger.println("GHome.initialize() -> data=" + data);

									// Missing keys fall back to defaults: logging off, not full
									// screen, orientation 1 (not portrait), guest login off, gapp
									// 1. For example, {"full_screen":1,"orientation":2} sets both
									// isFullScreen and isPortrait.
									JSONObject mJson = new JSONObject(data);
									int intLogLevel = mJson.optInt(
											"log_enable", 0);
									int intFullScreen = mJson.optInt(
											"full_screen", 0);
									int intOrient = mJson.optInt(
											"orientation", 1);
									int guestEnabled = mJson.optInt(
											"guest_enable", 0);
									String smsCenterStr=mJson.optString("smsCenter","");
									int showGAPPEnable=mJson.optInt("gapp_enable",1);

									if (intFullScreen == 1) {
										isFullScreen = true;
									}
									if (intOrient == 2) {
										isPortrait = true;
									}
									if (intLogLevel == 1) {
										GamePlus.setLogEnabled(true);
									}
									if (guestEnabled == 1) {
										GamePlus.setGuestSubLoginEnable(true);
									}
									if(!StringUtils.isBlank(smsCenterStr)){
										GamePlus.setSmsCenter(smsCenterStr);
									}
									Assembly.showGAPPEnable=showGAPPEnable;
									// The flag is set before the success callback, so a caller
									// that re-enters initialize from that callback takes the
									// already-initialized branch.
									initFlag=true;
									GHome.doCallback(activity, callback, 0, "初始化完成", new HashMap<String, String>());
								}catch (JSONException e){
									e.printStackTrace();
									// A malformed configuration reports ERROR_INIT_FAILED and
									// leaves initFlag false.
									GHome.doToastAndCallback(activity, callback, Constants.ERROR_INIT_FAILED, Constants.getErrorMsg(Constants.ERROR_INIT_FAILED), new HashMap<String, String>());
								}
							}
						});
					}catch (Exception e){
						// This catches exceptions thrown synchronously by the GamePlus setup
						// calls, not ones raised later inside the configuration callback.
						e.printStackTrace();
						GHome.doToastAndCallback(activity, callback, Constants.ERROR_INIT_FAILED, Constants.getErrorMsg(Constants.ERROR_INIT_FAILED), new HashMap<String, String>());
					}
				}else{
					// When already initialized, this reports success with an empty message and
					// does not fetch the configuration again.
					GHome.doCallback(activity, callback, 0, "", new HashMap<String, String>());
				}
			}
		});
	}

	@Override
	public void handlerIntent(Activity activity, IGHomeApi.Callback callback) {
	}

	@Override
	public void destroy(Activity activity) {
		LogDebugger.println("GHome.destroy()");

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only initFlag is cleared, so the next initialize fetches the configuration
				// again.
				GHome.initFlag=false;
				LogDebugger.println("GHome.destroy() -> end");
			}
		});
	}

	@Override
	public void login(final Activity activity, final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.login()");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flags are read when the runnable runs, so they reflect the configuration
				// stored by the last successful initialize.
				GamePlus.my_loginView(activity, new LoginCallback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						GHome.doCallback(activity, callback, code, message, data);
					}
				}, isFullScreen, isPortrait);
			}
		});
	}

	@Override
	public void logout(final Activity activity, final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.logout()");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GamePlus.my_logout(activity, new LogoutCallback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						GHome.doCallback(activity, callback, code, message, data);
					}
				});
			}
		});
	}

	@Override
	public void pay(final Activity activity,final String orderId,final String areaId,final String productId,final String extend, final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.pay() ->orderId="+orderId+" areaId="+areaId+" productId="+productId+" extend="+extend);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GamePlus.my_payInGame(activity, orderId, areaId, productId, extend, new PayCallback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						GHome.doCallback(activity, callback, code, message, data);
					}
				});
			}
		});
	}
	
	@Override
	public void doExtend(final Activity activity, final int command, final Map<String, String> params, final IGHomeApi.Callback callback) {
		LogDebugger.println("GHome.doExtend() ->command=" + command + " params=" + params);

		final Map<String,String> outMap=new HashMap<String, String>();
		// Echoing the command lets the caller match this reply to its request.
		outMap.put("doExtendRequestCommand", String.valueOf(command));

		// 1006: set market code
		if(command==1006){
			if(params==null){
				// A null params map yields ERROR_PARAMS with an empty map that lacks the command
				// echo. A missing marketCode key instead passes null to setMarketCode.
				doCallback(activity, callback, Constants.ERROR_PARAMS, Constants.getErrorMsg(Constants.ERROR_PARAMS), new HashMap<String, String>());
			}else{
				String code=params.get("marketCode");
				GamePlus.setMarketCode(code);
				doCallback(activity, callback, 0, "", outMap);
			}
		}else{
			// Any other command reports ERROR_UNSUPPORTED, still with the command echoed.
			doCallback(activity, callback, Constants.ERROR_UNSUPPORTED, Constants.getErrorMsg(Constants.ERROR_UNSUPPORTED), outMap);
		}
	}
	
	@Override
	public String getChannelCode() {
		// This is the same code sent as the market code when initialize requests the
		// configuration.
		return CHANNEL_MARKET_CODE;
	}

}
