/*
 * Handles a broadcast carrying a message ("mess") and a "tag" number: it posts a system
 * notification whose tap opens the host activity with those extras, then registers a call-state
 * listener. The platform calls that listener once right away with the current call state; the
 * callback records whether a call is ringing or active, calls showPopUpNotify and unregisters
 * itself. showPopUpNotify opens PopUpNotification when the screen is unlocked and no call is
 * active, or shows a custom toast on the lock screen. mContext, msg, title and telephonyManager
 * carry state from showMessage to that callback, so showMessage must run before it.
 */
package com.quararex.mypush;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver
{
	private static String LOG_TAG = "Receiver CLIENT";
	private static String ACTION_RECEIVE = "com.quararex.intent.RECEIVE_";
	private int iconId;
	private String ticker;
	Context mContext;
	private String msg;
	private String title;
	TelephonyManager telephonyManager;
	/**
	 * Written by the listener just before showPopUpNotify reads it; the false default applies only
	 * until the first callback.
	 */
	private Boolean isTelephone = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(LOG_TAG, "onReceive");
		// Null when MYPush.my_initPush has not run in this process, since appName is only set
		// there.
		title = MYPush.appName;
		showMessage(context, intent);
	}

	/* Put the message into a notification and post it. */
	private void showMessage(Context context, Intent intent)
	{
		mContext = context;
		Log.i(LOG_TAG, "---------->>>>>showMessage");
		msg = intent.getStringExtra("mess");
		int tag = intent.getIntExtra("tag", 0);
		// Looks up a drawable named "icon" in the app's package; the result is 0 when no
		// such drawable exists.
		iconId = context.getResources()
				.getIdentifier("icon", "drawable", context.getPackageName());

		// A message starting with "<" is treated as HTML, and the ticker and notification text get
		// its plain-text form.
		if (msg.startsWith("<"))
			ticker = Html.fromHtml(msg).toString();
		else
			ticker = msg;

		// After a process restart MYPush holds no activity; the app's launcher activity opens then.
		Intent intentBack = MYPush.getContext() != null ? new Intent(context, MYPush.getContext().getClass())
				: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intentBack.putExtra("msg", msg);
		intentBack.putExtra("tag", tag);
		PendingIntent pendingIntent = PendingIntent
				.getActivity(context, 0, intentBack, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The vibrate pattern alternates off and on: wait 100 ms, vibrate 500, wait 100, vibrate
		// 500; auto-cancel removes the notification once tapped.
		Notification notification = new NotificationCompat.Builder(context).setContentIntent(pendingIntent)
				.setSmallIcon(iconId).setContentTitle(title).setContentText(ticker).setTicker(ticker)
				.setWhen(System.currentTimeMillis()).setVibrate(new long[] { 100, 500, 100, 500 }).setDefaults(
						Notification.DEFAULT_SOUND).setAutoCancel(true).build();

		// The id is the current time in milliseconds truncated to int, so each message gets its
		// own notification instead of replacing the previous one.
		notificationManager.notify((int) System.currentTimeMillis(), notification);

		// 检测电话状态
		telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Registering for LISTEN_CALL_STATE triggers an immediate callback, which is what shows
		// the popup or toast.
		telephonyManager.listen(phoneStateListner, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/*
	 * popup notification
	 */
	private void showPopUpNotify()
	{

		KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		// inKeyguardRestrictedInputMode is true while the lock screen is shown.
		if (!km.inKeyguardRestrictedInputMode() && !isTelephone)
		{
			// 已经解锁并且没有电话，弹出提示框
			Log.d(LOG_TAG, "locked");
			if (mContext != null)
			{
				System.out.println("mContext is not null!!");
			}
			// FLAG_ACTIVITY_NEW_TASK is needed because this start comes from a receiver context,
			// not an Activity.
			Intent mIntent = new Intent(mContext, PopUpNotification.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mIntent.putExtra("title", title);
			mIntent.putExtra("msg", msg);
			mContext.startActivity(mIntent);
			System.out.println("--------->popup");
		}
		else if (km.inKeyguardRestrictedInputMode())
		{
			// 未解锁，toast提示
			RelativeLayout rlToast = (RelativeLayout) View.inflate(mContext, com.lannonor.AtlanStoryCH.R.layout.push_toast, null);
			TextView tvTitle = (TextView) rlToast.findViewById(com.lannonor.AtlanStoryCH.R.id.tvTitle);
			tvTitle.setText(title);
			tvTitle.setEllipsize(TextUtils.TruncateAt.END);
			TextView tvMsg = (TextView) rlToast.findViewById(com.lannonor.AtlanStoryCH.R.id.tvMsg);
			tvMsg.setText(msg);
			tvMsg.setEllipsize(TextUtils.TruncateAt.END);

			Toast mToast = new Toast(mContext);
			mToast.setView(rlToast);
			mToast.setDuration(Toast.LENGTH_LONG);
			// Places the toast at the top of the screen, 100 px down.
			mToast.setGravity(Gravity.TOP, 0, 100);
			mToast.show();
			System.out.println("--------->toast");
		}
	}

	// 电话状态监听器
	PhoneStateListener phoneStateListner = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			// Only the first callback, with the call state at registration, is wanted: the
			// listener is removed here so that later call-state changes show nothing again.
			if (state == TelephonyManager.CALL_STATE_IDLE)
			{
				/* --- Device's state: Idle --- */
				Log.d("PhoneCallState", "STATE_IDLE");
				isTelephone = false;
			}
			else if (state == TelephonyManager.CALL_STATE_RINGING)
			{
				/* --- Device's state: ringing --- */
				Log.d("PhoneCallState", "STATE_RINGING : Incoming number " + incomingNumber);
				isTelephone = true;
			}
			else if (state == TelephonyManager.CALL_STATE_OFFHOOK)
			{
				/* --- Device's state: service requested --- */
				Log.d("PhoneCallState", "STATE_OFFHOOK");
				isTelephone = true;
			}

			// 根据锁屏和通话状态提示消息
			showPopUpNotify();
			// The last state seen decides the output: when unlocked with a call ringing or
			// off-hook, neither branch in showPopUpNotify runs.
			telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
		}
	};
}
