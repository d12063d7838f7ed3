/*
 * Schedules wake-up alarms from a downloaded list of messages and delays. Each start intent
 * carries a url. handleCommand cancels every alarm recorded in the static remIntent list, then
 * fetchList runs a GetRequest on a worker thread. Its result is posted to handler as message 1011,
 * so decode and registerNotifier run on the thread that created the service. Each alarm broadcasts
 * to AlarmReceiver with the message and its request code as extras.
 */
package com.quararex.mypush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReceiverService extends Service {
	private static String LOG_TAG = "SNDA_RECEIVE_SERVICE";
	private Context context;
	Handler handler;
	private static String ACTION_RECEIVE = "com.quararex.intent.RECEIVE_";
	private String url;
	private AlarmManager alarmManager_;

	/* 存取每次设置的Intent */
	private static ArrayList<Intent> remIntent = new ArrayList<Intent>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Without a context from MYPush no alarm can be scheduled, so the service stops itself and
		// handler is never created.
		context = MYPush.getContext();
		if (context == null) {
			this.stopSelf();
		} else {
			alarmManager_ = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Created in onCreate, so the handler uses the looper of the service's main thread,
			// and worker results reach decode there.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1011:
						decode((HashMap<String, Integer>) msg.obj);
						break;
					default:
						break;
					}
				}
			};
		}

	}

	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		this.handleCommand(intent);
	}
	
	/**
	 * START_STICKY lets the system restart the service, possibly with a null intent, which
	 * handleCommand ignores so existing alarms stay set.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(LOG_TAG, "client start service");
		this.handleCommand(intent);
		return START_STICKY;
	}
	
	/* 进行onstart()和onstartCommand()中分别重复的工作 */
	private void handleCommand(Intent intent) {
		if (intent != null){
			url = intent.getStringExtra("url");
			// Cancelling before fetching makes each new list replace the previous schedule instead
			// of adding to it.
			this.cancelOldAlarm();
			this.fetchList(url);
		}
	}
	
	/* 取消上一次获取到的所有闹铃 */
	private void cancelOldAlarm() {
		if (remIntent != null) {
			for(int i = 0; i < remIntent.size(); i++) {
				// the alarm was registered with its tag as request code
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
						remIntent.get(i).getIntExtra("tag", i),
						remIntent.get(i), PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
			
			remIntent.clear();
		}
	}

	private void fetchList(String url) {
		new Thread(new GetRequest(url) {
			@Override
			protected void onResponse(HashMap<String, Integer> mapResult) {
				// onResponse runs on the worker thread, so the map is handed to handler rather
				// than used here.
				Message msg = new Message();
				msg.what = 1011;
				msg.obj = mapResult;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void registerNotifier(String message, int remainTime, int tag) {

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("mess", message);
		intent.putExtra("tag", tag);

		remIntent.add(intent);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// remainTime is a delay in seconds from now. For example, 90 fires the alarm 90 s later.
		cal.add(Calendar.SECOND, remainTime);

		// Reusing a tag with FLAG_UPDATE_CURRENT yields the same PendingIntent, so set replaces
		// that alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, tag,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager_.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				pendingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void decode(HashMap<String, Integer> remainTimes) {
		Iterator it = remainTimes.entrySet().iterator();
		// 闹铃的请求码从2596开始依次递增
		int tag = 2596;
		while (it.hasNext()) {
			Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>) it.next();
			// Negative delays are skipped and use no request code. For entries 30, -1 and 90, the
			// alarms get codes 2596 and 2597 in HashMap iteration order.
			if (entry.getValue() >= 0) {
				this.registerNotifier(entry.getKey(), entry.getValue(), tag);
				tag++;
			}
		}
	}

}
