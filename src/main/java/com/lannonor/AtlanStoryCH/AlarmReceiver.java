/*
 * Posts a status-bar notification when this receiver gets a broadcast, showing the intent's
 * "message" extra as its text; tapping the notification opens AtlanStory.
 */
package com.lannonor.AtlanStoryCH;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Every alarm uses this one id, so a new notification replaces the one still showing rather
	 * than adding a second.
	 */
	public static int LOCAL_ALRAM_NOTI_ID = 1001;

	@Override 
	public void onReceive(Context context, Intent intent) { 
		LogUtil.LOG("onReceive" ); 
		
		String message = intent.getStringExtra("message");
		
		NotificationManager notificationMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent launchIntent = new Intent(context, AtlanStory.class);
		// Request code 0 and flags 0 are passed, so every notification from this receiver uses the
		// same pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);

		Notification notification = new Notification(R.drawable.icon, "Braves", System.currentTimeMillis());

		notification.setLatestEventInfo(context, "Braves", message, pendingIntent);
			
		notificationMan.notify(LOCAL_ALRAM_NOTI_ID, notification);
	} 

}
