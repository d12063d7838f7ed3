// Stand-in for the GamePlus sign-in and payment SDK (com.nornetia.gameplus.GamePlus), with only the
// members the app calls. Sign-in succeeds with a stand-in account (standInUserId, standInPhone, a fresh
// ticket) kept as the login info in the SDK's preferences (gl_userid / gl_ticket / gl_phone); a ticket is
// given for the signed-in account and the appId/areaId asked; payment answers unpaid (only a test may set
// `paid`); configurations are answered from the settings below, which a run or a test may change.
// UI calls answer on the main thread, network-like calls (ticket, handshake) on a worker thread.
package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.StringUtils;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class GamePlus {
	public static final int CODE_NOT_LOGGED_IN = -101;
	public static final int CODE_UNPAID = -103;

	// Settings a run or a test may change.
	public static String standInUserId = "10001";
	public static String standInPhone = "13800000000";
	public static String appConfiguration = "{\"log_enable\":0,\"full_screen\":0,\"orientation\":1,\"guest_enable\":0,\"smsCenter\":\"\",\"gapp_enable\":1}";
	public static String productConfiguration = "[{\"productId\":\"p0001\",\"name\":\"100 gems\",\"price\":\"1.00\"}]";
	public static String areaConfiguration = "[{\"areaId\":\"1\",\"name\":\"Area 1\"}]";
	public static String handshakeCode = "0";
	/** Only test code sets this: payment stays unpaid otherwise. */
	public static boolean paid = false;

	// What the app has told the SDK.
	public static String sdkVersion, marketCode, smsCenter, gameId, areaId;
	public static boolean releaseEnvironment, guestSubLoginEnable, resumed, floatIconShown;
	public static int floatIconAlign;
	/** The screen flags the last login view was opened with. */
	public static boolean loginFullScreen, loginPortrait;

	public static void setSdkVersion(String version) {
		sdkVersion = version;
	}

	public static void setLogEnabled(boolean enable) {
		Assembly.showDebugLog = enable;
	}

	public static void setReleaseEnvironment(boolean release) {
		releaseEnvironment = release;
	}

	public static void setMarketCode(String code) {
		marketCode = code;
	}

	public static void setGuestSubLoginEnable(boolean enable) {
		guestSubLoginEnable = enable;
	}

	public static void setSmsCenter(String center) {
		smsCenter = center;
	}

	public static void my_initGame(Context context, String id) {
		LogDebugger.println("GamePlus.my_initGame() -> gameId=" + id);
		gameId = id;
	}

	public static void my_getAppConfiguration(Activity activity, String market, final ConfigurationCallback callback) {
		final String data = appConfiguration;
		onMain(new Runnable() {
			public void run() {
				callback.callback(0, "", data);
			}
		});
	}

	public static void my_getProductConfiguration(Activity activity, final ConfigurationCallback callback) {
		final String data = productConfiguration;
		onMain(new Runnable() {
			public void run() {
				callback.callback(0, "", data);
			}
		});
	}

	public static void my_getAreaConfiguration(Activity activity, final ConfigurationCallback callback) {
		final String data = areaConfiguration;
		onMain(new Runnable() {
			public void run() {
				callback.callback(0, "", data);
			}
		});
	}

	/** The login view: the stand-in account signs in at once. */
	public static void my_loginView(final Activity activity, final LoginCallback callback, boolean fullScreen, boolean portrait) {
		loginFullScreen = fullScreen;
		loginPortrait = portrait;
		final LoginInfoModel info = new LoginInfoModel();
		info.setUserid(standInUserId);
		info.setPhone(standInPhone);
		info.setTicket(md5(standInUserId + ":" + System.nanoTime()));
		onMain(new Runnable() {
			public void run() {
				setLoginInfo(activity, info);
				Map<String, String> data = new HashMap<String, String>();
				data.put("userid", info.getUserid());
				data.put("ticket", info.getTicket());
				data.put("phone", info.getPhone());
				callback.callback(0, "登录成功", data);
			}
		});
	}

	public static void my_logout(final Activity activity, final LogoutCallback callback) {
		onMain(new Runnable() {
			public void run() {
				setLoginInfo(activity, new LoginInfoModel());
				callback.callback(0, "", new HashMap<String, String>());
			}
		});
	}

	public static void my_payInGame(Activity activity, String orderId, String areaId, String productId, String extend, final PayCallback callback) {
		final Map<String, String> data = new HashMap<String, String>();
		data.put("orderid", orderId);
		data.put("areaid", areaId);
		data.put("productid", productId);
		data.put("extend", extend);
		data.put("userid", SharedPreferencesUtil.getSharedPreferencesValue(activity, "gl_userid", ""));
		final boolean isPaid = paid;
		onMain(new Runnable() {
			public void run() {
				if (isPaid) {
					callback.callback(0, "支付成功。", data);
				} else {
					callback.callback(CODE_UNPAID, "支付暂未成功。", data);
				}
			}
		});
	}

	/** A ticket for the signed-in account and the given app and area; an error before login. */
	public static void my_getTicket(Context context, final String appId, final String areaId, final GetTicketCallback callback) {
		final String userid = SharedPreferencesUtil.getSharedPreferencesValue(context, "gl_userid", "");
		final String loginTicket = SharedPreferencesUtil.getSharedPreferencesValue(context, "gl_ticket", "");
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> data = new HashMap<String, String>();
				if (StringUtils.isBlank(userid) || StringUtils.isBlank(loginTicket)) {
					callback.callback(CODE_NOT_LOGGED_IN, "请先登录。", data);
					return;
				}
				data.put("userid", userid);
				data.put("ticket", "ST-" + appId + "-" + areaId + "-" + md5(loginTicket + ":" + appId + ":" + areaId));
				callback.callback(0, "", data);
			}
		}).start();
	}

	public static void my_handshake(Context context, final my_handshakeCallback callback) {
		final String code = handshakeCode;
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("code", code);
				callback.callback(map);
			}
		}).start();
	}

	public static void my_loginArea(Activity activity, String area) {
		LogDebugger.println("GamePlus.my_loginArea() -> areaId=" + area);
		areaId = area;
	}

	public static void my_resume(Activity activity) {
		resumed = true;
	}

	public static void my_pause(Activity activity) {
		resumed = false;
	}

	public static void my_showFloatIcon(Activity activity, boolean show, int align) {
		floatIconShown = show;
		floatIconAlign = align;
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return StringUtils.isBlank(id) ? "000000000000000" : id;
	}

	/** Keeps the account as the login info; an empty model clears it. */
	public static void setLoginInfo(Context context, LoginInfoModel info) {
		SharedPreferencesUtil.setSharedPreferencesValue(context, "gl_userid", info.getUserid() == null ? "" : info.getUserid());
		SharedPreferencesUtil.setSharedPreferencesValue(context, "gl_ticket", info.getTicket() == null ? "" : info.getTicket());
		SharedPreferencesUtil.setSharedPreferencesValue(context, "gl_phone", info.getPhone() == null ? "" : info.getPhone());
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
