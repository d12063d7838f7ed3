/*
 * Static entry point: my_initPush records the app label, the uri and the host activity, then
 * starts ReceiverService with the uri at once when the given time is now or past, or schedules
 * that start through AlarmManager with an RTC_WAKEUP alarm. All state is static, so a later call
 * replaces the previous one. AlarmReceiver reads appName and getContext, and PopUpNotification
 * reads getContext.
 */
package com.quararex.mypush;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class MYPush
{
	public static String appName;
	private static Activity context;
	private static Calendar calender;
	private static String uri;
	private static AlarmManager alarmManager_;
	public static boolean my_initPush(Activity _context, String _uri)
	{	
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The current time takes the "now or past" branch, so the service starts immediately.
		return my_initPush(_context, _uri, cal);
	}
	public static boolean my_initPush(Activity _context, String _uri, Calendar _calendar)
	{	
		//参数检测
		if ((_context == null) || (_uri == null) || (_calendar == null))
			throw new IllegalArgumentException("Parameter is null.");
		
		//application name
		appName = _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
		
		uri = _uri;
		calender = _calendar; 
		// The activity is kept in a static field, so getContext returns the last activity passed
		// in.
		context = _context;
		
		// Equal to or earlier than now means start immediately; only a future time goes through
		// the alarm.
		if (calender.getTimeInMillis() <= System.currentTimeMillis())
			registerNotifier();
		else 
			registerTaskNotifier(calender);
		
		return true;
	}
	
	private static void registerNotifier()
	{
		Intent intent = new Intent(context, ReceiverService.class);
		intent.putExtra("url", uri);
		context.startService(intent);
	}
	
	private static void registerTaskNotifier(Calendar calendar)
	{
		//Intent
		Intent intent = new Intent(context, ReceiverService.class);
		intent.putExtra("url", uri);
		// Fixed request code 1001 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
		// call, so a new schedule replaces the pending alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 1001, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		//Set Alarm
		alarmManager_ = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager_.set(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(),
				pendingIntent);
	}
	
	public static Activity getContext()
	{
		return context;
	}
}
