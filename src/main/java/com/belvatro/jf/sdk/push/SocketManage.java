/*
 * Keeps one push connection to a session server and runs its start-up sequence. startConnector, on
 * a background executor, builds the connector with a receive callback, opens a socket to the
 * configured addresses and performs the key handshake. It then posts to a handler thread that
 * fetches a ticket and a mid, blocks on threadLock until that thread reports back, and finally
 * sends the user information. Request methods clear msgResponse, push a frame and wait on lock
 * with a timeout; processResponse decodes each incoming frame and calls a handle method that
 * stores the reply and notifies lock. Frames matching no reply type are treated as push messages
 * and broadcast.
 */
package com.belvatro.jf.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belvatro.jf.sdk.push.avenue.TlvConstants;
import com.belvatro.jf.sdk.push.avenue.TlvFrame;
import com.belvatro.jf.sdk.push.avenue.TlvFrameUtil;
import com.belvatro.jf.sdk.push.avenue.TlvMessage;
import com.belvatro.jf.sdk.push.callback.MessageReceiveCallback;
import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.ClickMsgModel;
import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.network.Request;
import com.belvatro.jf.sdk.push.network.SessionServerAddrs;
import com.belvatro.jf.sdk.push.network.SessionServerConnector;
import com.belvatro.jf.sdk.push.network.SessionServerSecurityInfo;
import com.belvatro.jf.sdk.push.util.AndroidInfo;
import com.belvatro.jf.sdk.push.util.BroadcastUtil;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.belvatro.jf.sdk.push.util.PushLog;
import com.belvatro.jf.sdk.push.util.StringUtils;
import com.belvatro.jf.sdk.push.util.ThreadExecutor;
import com.belvatro.jf.sdk.push.util.TicketHelper;
import com.belvatro.jf.sdk.push.util.Time;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SocketManage {
	public static final String TAG = SocketManage.class.getSimpleName();
	private SessionServerConnector mSessionServerConnector;
	/**
	 * Monitor shared by every request/reply pair: request methods wait on it with a timeout, and
	 * the handle methods notify it after storing msgResponse.
	 */
	private Object lock = new Object();
	/**
	 * startSocket waits on this until the handler thread sets midHandled; both the flag and the
	 * notify are done while holding it.
	 */
	private Object threadLock = new Object();
	/**
	 * Reply stored by a handle method; null after a wait means no matching reply arrived before
	 * the timeout.
	 */
	private TlvMessage msgResponse = null;
	/**
	 * Updated after each frame is accepted by the connector; checkRequestTimeout compares it with
	 * the clock to decide when to ping.
	 */
	private long lastActiveTime = System.currentTimeMillis();
	/**
	 * Outcome of the ticket/mid step, written on the handler thread and read by startSocket once
	 * midHandled is true.
	 */
	private boolean whetherNext;
	private boolean midHandled; // whetherNext is set for this start
	public Context ctx;
	private static SocketManage socketManage = null;

	private SocketManage(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Not synchronized; the first Context passed is kept and later ones are ignored.
	 */
	public static SocketManage getSingleInstance(Context ctx) {
		if (socketManage == null) {
			socketManage = new SocketManage(ctx);
		}
		return socketManage;
	}

	/**
	 * Runs while the mHandler field is initialised, so each instance starts its own handler
	 * thread; getLooper blocks until that thread's looper exists.
	 */
	private static Looper startLooper() {
		HandlerThread thread = new HandlerThread(TAG);
		thread.start();
		return thread.getLooper();
	}

	// Fetches the ticket and the mid on its own thread, then wakes startSocket
	protected Handler mHandler = new Handler(startLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// A null ticket still sets whetherNext to true, so startSocket goes on to setUserInfo
			// without asking for a mid.
			final String ticket = TicketHelper.my_getTicket(ctx,
					PreferenceInfo.getAppIdValue(ctx) + "",
					PreferenceInfo.getAreaIdValue(ctx) + "");
			if (ticket == null) {
				whetherNext = true;
				synchronized (threadLock) {
					midHandled = true;
					threadLock.notify();
				}
			} else {

				PushLog.info(TAG, "ticket received");
				int appId = PreferenceInfo.getAppIdValue(ctx);
				TlvMessage msgRequest = new TlvMessage(TlvConstants.RS_SERVICEID, TlvConstants.RS_MSGID_RECEIVE_GETMID);
				msgRequest.putInt("appId", appId);
				msgRequest.putString("ticket", ticket);
				PushLog.debug(TAG, "appId: " + appId);
				Request req = new Request(ctx, null, msgRequest);
				// getMid blocks this handler thread for up to 6 seconds while startSocket stays
				// parked on threadLock.
				whetherNext = getMid(req);
				// whetherNext is assigned before the flag and notify, so the woken startSocket
				// reads this run's result.
				synchronized (threadLock) {
					midHandled = true;
					threadLock.notify();
				}
				// When the mid fails, startSocket sees whetherNext false and returns, and the
				// service is stopped here.
				if (!whetherNext) {
					PushLog.error(TAG, "get mid failed...");
					PushService.actionStop();
				}

			}

		}
	};

	// Starts the connector and the message receiving
	public void startConnector() {
		// Runs off the caller's thread because startSocket blocks on the handshake, the mid wait
		// and the user-info wait; any exception is only logged.
		ThreadExecutor.doAsync(new Runnable() {

			@Override
			public void run() {
				try {
					initMsgReceive();
					startSocket();
				} catch (Exception e) {
					PushLog.exception("@startConnector", e);
				}

			}

		});

	}

	private void initMsgReceive() {

		// The connector is reused across starts until clear() sets it back to null.
		if (mSessionServerConnector == null) {
			MessageReceiveCallback messageReceiveCallback = new MessageReceiveCallback() {
				// Message receive call back function
				@Override
				public void onReceive(TlvFrame message) {
					PushLog.info(TAG, "received msg from socket");
					processResponse(message);

				}

			};

			mSessionServerConnector = new SessionServerConnector(
					messageReceiveCallback);
		}
	}

	private void startSocket() {

		// Repeated startConnector calls return here while the socket is alive, so no second
		// connection is opened.
		if (mSessionServerConnector.isAlive()) {
			PushLog.info(TAG, "socket is running...");
			return;
		}

		String[] addrs = SessionServerAddrs.getSessionServers(ctx);
		if (null == addrs || addrs.length == 0) {
			PushLog.error(TAG, "Session server addrs not found");
			PushService.actionStop();
			return;
		}
		// create Socket
		boolean res = mSessionServerConnector.createSocket(addrs);
		if (!res) {
			PushLog.error(TAG, "Socket Start But create socket fail");
			PushService.actionStop();
			return;
		}
		PushLog.info(TAG, "Socket create ok, begin shakehands ...");
		// start socket and init with handshake
		if (!shakeHands(ctx)) {
			PushLog.error(TAG, "Shakehands failed");
			mSessionServerConnector.closeSocket();
			PushService.actionStop();
			return;
		}

		// Reset before posting, so the wait below blocks until this start's handler run has
		// finished.
		midHandled = false;
		sendMessage(0);
		synchronized (threadLock) {
			try {
				// the ticket and the mid have waits of their own
				while (!midHandled) {
					threadLock.wait();
				}
			} catch (InterruptedException e) {
				// After an interrupt the code still reads whetherNext, which may hold a value from
				// an earlier start.
				Log.w(TAG, "getTicket wait is Interrupted");
			}
		}
		if (!whetherNext) {
			return;
		}
		setUserInfo();
	}

	/**
	 * Called from the connector's receive callback. The reply types are tested first; only a frame
	 * matching none of them can be handled as a push message.
	 */
	private void processResponse(TlvFrame message) {
		try {
			if (TlvConstants.isShakeHandsResponse(message)) {
				// Shakehands response
				TlvMessage asResp = new TlvMessage();
				asResp.decode(message);
				handleShakeHandResponse(asResp);
			} else if (TlvConstants.isSetUserInfoResponse(message)) {
				// Set user information response
				TlvMessage asResp = new TlvMessage();
				asResp.decode(message);
				handleSetUserInfoResponse(asResp);
			} else if (TlvConstants.isGetMidResponse(message)) {
				TlvMessage asResp = new TlvMessage();
				asResp.decode(message);
				handleGetMidResponse(asResp);
			} else if (TlvConstants.isMsgClickedResponse(message)) {
				// message clicked report response
				TlvMessage asResp = new TlvMessage();
				asResp.decode(message);
				handleReportResponse(asResp);
			} else if (TlvConstants.isPing(message)) {
				// ping response
				TlvMessage asResp = new TlvMessage();
				asResp.decode(message);
				handlePingResponse(asResp);
			} else {
				TlvMessage res = new TlvMessage();
				res.decode(message);
				PushLog.debug(TAG, "decoded: " + res.toString() + "isPush: "
						+ TlvConstants.isPush(message));
				if (TlvConstants.isPush(message)) {
					String packageName = "";
					String link = "";
					MessageModel model = new MessageModel();
					try {
						// For styleId 1, link and packageName stay empty; otherwise both come from
						// the JSON in data, and a missing key leaves its field empty.
						if (res.getInt("styleId") == 1) {

						} else {
							JSONObject data = new JSONObject(
									res.getString("data"));

							try {
								link = data.getString("link");
							} catch (Exception e) {
							}
							try {
								packageName = data.getString("packageName");
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
						PushLog.error(TAG, "data parse error");
					}
					model.setMessageId(res.getString("messageId"));
					model.set_c(res.getString("content"));
					model.set_t(res.getString("title"));
					model.set_p(packageName);
					model.set_u(link);
					model.set_tp(res.getInt("styleId") + "");
					model.setExt(res.getString("memo"));

					final Intent intent = new Intent(
							Config.PUSH_ACTION_SHOW_NOTIFICATION);
					// Records the display time under MSG_R_SETTING keyed by messageId;
					// actionReportClickInfo later uploads these entries as the display log.
					PreferenceInfo.setMsgsValue(PreferenceInfo.MSG_R_SETTING,
							model.getMessageId(), ctx,
							Time.dateToStrDateTime24(new Date()));

					// With no package in the message, the broadcast targets this app's own
					// package.
					if (StringUtils.isNull(model.get_p()))
						intent.putExtra(Config.PUSH_TARGET_PACKAGE,
								ctx.getPackageName());
					else
						intent.putExtra(Config.PUSH_TARGET_PACKAGE,
								model.get_p());
					intent.putExtra(Config.PUSH_EXTRA_MESSAGE, model);
					BroadcastUtil.sendBroadcast(ctx, intent);
				}
			}
		} catch (Exception e) {
			PushLog.exception(TAG, e);
		}
	}

	/**
	 * When connected, uploads the stored display and click logs and waits up to 6 seconds for a
	 * reply. Both logs are cleared only on returnCode 0; otherwise they stay for the next period.
	 * When not connected, it broadcasts a quick-start request and cancels the log timer instead.
	 */
	public void actionReportClickInfo(Context ctx) {
		if (mSessionServerConnector != null
				&& mSessionServerConnector.isAlive()) {
			int appId = PreferenceInfo.getAppIdValue(ctx);
			String deviceId = AndroidInfo.getDeviceIdAndroidId(ctx);
			List<ClickMsgModel> displayLog = PreferenceInfo.getAllMsgs(
					PreferenceInfo.MSG_R_SETTING, ctx);
			List<ClickMsgModel> clickLog = PreferenceInfo.getAllMsgs(
					PreferenceInfo.MSG_C_SETTING, ctx);
			Long.valueOf(Time.dateToStrDateTime24(new Date()));
			if (!displayLog.isEmpty() || !clickLog.isEmpty()) {
				PushLog.info(TAG, "appId: " + appId + "deviceId: " + deviceId
						+ "displayLog: " + displayLog.size() + ", clickLog: "
						+ clickLog.size());
				TlvMessage msg = new TlvMessage(TlvConstants.PUSH_SERVICEID, TlvConstants.PUSH_MSGID_RECEIVE_MSGCLICKED);
				msg.putInt("appId", appId);
				msg.putString("deviceId", deviceId);
				msg.putString("displayLog", getLog(displayLog));
				msg.putString("clickLog", getLog(clickLog));
				Request req = new Request(ctx, null, msg);
				final TlvFrame frame = TlvFrameUtil.generateEncFrame(req.msg,
						SessionServerSecurityInfo.getServerKey());
				msgResponse = null;
				// If the connector rejects the frame, it returns without waiting and both logs are
				// kept.
				if (!mSessionServerConnector.pushRequestMessage(frame)) {
					lastActiveTime = System.currentTimeMillis();
					return;
				}
				lastActiveTime = System.currentTimeMillis();
				synchronized (lock) {
					try {
						lock.wait(6000);
					} catch (InterruptedException e) {
						Log.w(TAG, "actionReport wait is Interrupted");
					}
				}
				if (msgResponse != null) {
					PushLog.debug(TAG, "actionReport Response result "
							+ msgResponse.returnCode);
					if (msgResponse.returnCode == 0) {
						PreferenceInfo
								.clearMsgs(PreferenceInfo.MSG_C_SETTING, ctx);
						PreferenceInfo
								.clearMsgs(PreferenceInfo.MSG_R_SETTING, ctx);
						PushLog.info(TAG, "report stopped");
						return;
					}
				}
				PushLog.error(TAG, "actionReport failed, waiting for next period");

			} else {
				PushLog.debug(TAG, "no data to report");
			}
			PushLog.info(TAG, "report stopped");
		} else {
			final Intent intent = new Intent(
					Config.PUSH_ACTION_QUICK_START);
			intent.putExtra(Config.PUSH_TARGET_PACKAGE,
					"" + ctx.getPackageName());
			BroadcastUtil.sendBroadcast(ctx, intent);
			BroadcastUtil.cancelLogTimer();
		}
	}

	/**
	 * Builds a JSON-like object of message id to times. For ids a and b with times 3 and 5 it
	 * gives {"a":"3","b":"5"}; an empty list gives an empty string rather than {}.
	 */
	private static String getLog(List<ClickMsgModel> messages) {
		String rLog = "";
		StringBuffer log = new StringBuffer("{");
		for (ClickMsgModel m : messages) {
			log.append("\"").append(m.getMsgId()).append("\"");
			log.append(":");
			log.append("\"").append(m.getTimes()).append("\"");
			log.append(",");
		}
		// Drops the trailing comma before closing the brace; a length of 1 means only the opening
		// brace was written.
		if (log.length() > 1)
			rLog = log.substring(0, log.length() - 1) + "}";
		PushLog.debug(TAG, rLog);
		return rLog;
	}

	public void handleReportResponse(TlvMessage msg) {
		msgResponse = msg;
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Collects the stored app and user settings, where userId may be the mid saved by getMid. It
	 * sends platform 1 with an empty device token and stops the service if the server does not
	 * accept the request.
	 */
	private boolean setUserInfo() {
		PushLog.info(TAG, "call setUserInfo...");
		// SetUserInfo

		int appId = PreferenceInfo.getAppIdValue(ctx);

		String appKey = PreferenceInfo.getAppKeyValue(ctx);
		int areaId = PreferenceInfo.getAreaIdValue(ctx);
		String userId = PreferenceInfo.getUserIdValue(ctx);
		String roleName = PreferenceInfo.getRoleNameValue(ctx);
		String extInfo = PreferenceInfo.getExtInfoValue(ctx);
		String deviceId = AndroidInfo.getDeviceIdAndroidId(ctx);
		String deviceToken = "";

		TlvMessage msgRequest = new TlvMessage(TlvConstants.RS_SERVICEID, TlvConstants.RS_MSGID_RECEIVE_SETUSERINFO);
		msgRequest.putInt("appId", appId);
		msgRequest.putString("appKey", appKey);
		msgRequest.putInt("areaId", areaId);
		msgRequest.putString("userId", userId);
		msgRequest.putString("roleName", roleName);
		msgRequest.putString("extInfo", extInfo);
		msgRequest.putInt("platform", 1);
		msgRequest.putString("deviceId", deviceId);
		msgRequest.putString("deviceToken", deviceToken);
		PushLog.debug(TAG, "appId: " + appId
				+ ",areaId: " + areaId + ",userId: " + userId + ",roleName: "
				+ roleName + ",extInfo: " + extInfo + ",deviceId: " + deviceId
				+ ",deviceToken: " + deviceToken);

		Request req = new Request(ctx, null, msgRequest);
		if (!setUserInfo(req)) {
			PushLog.error(TAG, "setUserInfo failed...");
			PushService.actionStop();
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when a reply arrives within 6 seconds with returnCode 0; a rejected frame
	 * or a timeout gives false.
	 */
	public boolean setUserInfo(Request req) {
		final TlvFrame frame = TlvFrameUtil.generateEncFrame(req.msg,
				SessionServerSecurityInfo.getServerKey());
		boolean result = false;
		msgResponse = null;
		if (mSessionServerConnector.pushRequestMessage(frame)) {
			lastActiveTime = System.currentTimeMillis();
			synchronized (lock) {
				try {
					lock.wait(6 * 1000);
				} catch (InterruptedException e) {
					Log.w(TAG, "setUserInfo wait is Interrupted");
				}
			}
			if (msgResponse != null) {
				Log.v(TAG, "setUserInfo Response result "
						+ msgResponse.returnCode);
			} else {
				Log.v(TAG, "setUserInfo Response is null ");
			}
			if (msgResponse != null && msgResponse.returnCode == 0) {
				result = true;
			}
		}
		return result;
	}

	public void handleSetUserInfoResponse(TlvMessage msg) {
		msgResponse = msg;
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Send shakehands request
	 */
	public boolean shakeHands(Context ctx) {
		// Creates a temporary AES key and sends it with the RSA key and version. Success is judged
		// by whether a server key is stored after the wait, not by msgResponse; the handshake
		// handler stores it when the reply succeeds.
		final String rsaKey = SessionServerSecurityInfo.getRsaKey(ctx);
		final String rsaVer = SessionServerSecurityInfo.getRsaVer(ctx);
		final String aesKey = SessionServerSecurityInfo.initTempAes(ctx);

		final TlvFrame frame = TlvFrameUtil.generateShakeHandFrame(aesKey,
				rsaKey, rsaVer);
		boolean result = false;
		if (mSessionServerConnector.pushRequestMessage(frame)) {
			lastActiveTime = System.currentTimeMillis();
			synchronized (lock) {
				try {
					lock.wait(TlvConstants.SHAKEHAND_TIMEOUT);
				} catch (InterruptedException e) {
					PushLog.warn(TAG, "shakeHands wait is Interrupted");
				}
			}
			final String key = SessionServerSecurityInfo.getServerKey();
			if (TextUtils.isEmpty(key)) {
				PushLog.warn(TAG, "shakeHands error");
			} else
				result = true;
		}
		return result;
	}

	/**
	 * Handles the shakehands response and wakes the waiting request
	 */
	public void handleShakeHandResponse(TlvMessage msg) {
		// The reply is processed first so that the server key is already saved when shakeHands
		// wakes and checks it.
		handleShakeHandResponse(ctx, msg);
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * returnCode 0 decrypts and saves the server key. CODE_RSA_ERROR saves the new public key and
	 * version for later handshakes. Any other code is only logged.
	 */
	public void handleShakeHandResponse(Context ctx, TlvMessage resp) {
		if (resp.returnCode == 0) {
			// Shakehands successful
			final byte[] serverKey = resp.getBytes("serverKey");
			if (serverKey == null) {
				Log.e(TAG, "Null ServerKey");
			} else {
				Log.v(TAG,
						"Have a New Server Key and Try to parse "
								+ resp.getBytes("serverKey"));
				SessionServerSecurityInfo.decryptAndSaveServerKey(ctx,
						resp.getBytes("serverKey"));
			}
		} else if (resp.returnCode == TlvConstants.CODE_RSA_ERROR) {
			// Update RSA key
			String publicKey = resp.getString("publicKey");
			String version = resp.getString("version");
			Log.v(TAG, "Update RSA Version " + publicKey + " " + version);
			SessionServerSecurityInfo.saveRsaKey(ctx, publicKey, version);
		} else {
			Log.e(TAG, "Unknown return code : " + resp.returnCode);
		}
	}

	/**
	 * Get Mid send request
	 */
	public boolean getMid(Request req) {
		// On returnCode 0 the mId from the reply is saved as the user id that setUserInfo later
		// sends.
		final TlvFrame frame = TlvFrameUtil.generateEncFrame(req.msg,
				SessionServerSecurityInfo.getServerKey());
		boolean result = false;
		msgResponse = null;
		if (mSessionServerConnector.pushRequestMessage(frame)) {
			lastActiveTime = System.currentTimeMillis();
			synchronized (lock) {
				try {
					lock.wait(6000);
				} catch (InterruptedException e) {
					Log.w(TAG, "getMid wait is Interrupted");
				}
			}
			if (msgResponse != null) {
				Log.v(TAG, "getMid Response result " + msgResponse.returnCode);
				if (msgResponse.returnCode == 0) {
					PreferenceInfo.setUserIdValue(ctx,
							msgResponse.getString("mId"));
				} else {
					Log.v(TAG,
							"getMid Response error" + msgResponse.returnCode);
				}
			} else {
				Log.v(TAG, "getMid Response is null ");
			}
			if (msgResponse != null && msgResponse.returnCode == 0) {
				result = true;
			}
		}
		return result;
	}

	public void handleGetMidResponse(TlvMessage msg) {
		msgResponse = msg;
		synchronized (lock) {
			lock.notify();
		}
	}

	// Check the request is timeout
	public void checkRequestTimeout() {
		long now = System.currentTimeMillis();
		// Threshold is 3*60*1000 + 40*1000 = 220000 ms, i.e. 3 minutes 40 seconds since the last
		// frame was sent.
		if (now - lastActiveTime >= 3 * 60 * 1000 + 40 * 1000) {
			// A live socket gets a ping; a missing or dead connector triggers a quick-start
			// broadcast instead.
			if (mSessionServerConnector != null
					&& mSessionServerConnector.isAlive()) {

				Log.v(TAG, "send ping request");
				ping();
			} else {
				final Intent intent = new Intent(
						Config.PUSH_ACTION_QUICK_START);
				intent.putExtra(Config.PUSH_TARGET_PACKAGE, "" + ctx.getPackageName());
				BroadcastUtil.sendBroadcast(ctx, intent);
			}
		}
	}

	private boolean ping() {

		boolean result = false;
		final TlvFrame frame = TlvFrameUtil.pingFrame();
		final TlvMessage msg = new TlvMessage();
		msg.sequence = frame.sequence;
		final Request req = new Request(ctx, null, msg);
		req.createTime = System.currentTimeMillis();
		// Cleared so that a null after the wait means no ping reply arrived within
		// OTHERMESSAGE_TIMEOUT.
		msgResponse = null;
		if (mSessionServerConnector.pushRequestMessage(frame)) {
			lastActiveTime = System.currentTimeMillis();
			synchronized (lock) {
				try {
					lock.wait(TlvConstants.OTHERMESSAGE_TIMEOUT);
				} catch (InterruptedException e) {
					PushLog.warn(TAG, "ping wait is Interrupted");
				}
			}
			// No reply within the timeout triggers a quick-start broadcast; the method still
			// returns true because the frame was sent.
			if (msgResponse == null) {
				final Intent intent = new Intent(
						Config.PUSH_ACTION_QUICK_START);
				intent.putExtra(Config.PUSH_TARGET_PACKAGE, "" + ctx.getPackageName());
				BroadcastUtil.sendBroadcast(ctx, intent);
			}
			result = true;
		}

		return result;
	}

	public void handlePingResponse(TlvMessage msg) {
		msgResponse = msg;
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * Closes the socket and drops the connector so that the next initMsgReceive builds a fresh
	 * one.
	 */
	public void clear() {
		if (mSessionServerConnector != null) {
			mSessionServerConnector.closeSocket();
			mSessionServerConnector = null;
		}
	}

	/**
	 * msgType becomes the message's what field, which handleMessage does not read; any post starts
	 * the ticket and mid fetch.
	 */
	protected final void sendMessage(int msgType) {
		mHandler.sendMessage(mHandler.obtainMessage(msgType));
	}
}
