/*
 * Sends broadcasts for the push SDK in three ways: once, repeatedly through AlarmManager, or
 * periodically from a daemon Timer that announces a message click for the app's package. The two
 * static fields hold the single active alarm PendingIntent and the shared timer. The send methods
 * set them and the matching cancel methods clear them, so a second repeating alarm is refused
 * until cancelBroadcastDelayedRepeated has run.
 */
package com.belvatro.jf.sdk.push.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.belvatro.jf.sdk.push.config.Config;

import java.util.Timer;
import java.util.TimerTask;

public class BroadcastUtil {
    
    /**
     * Non-null while an alarm is scheduled; sendBroadcastDelayedRepeated returns early when it is
     * set, so only one alarm is held at a time.
     */
    static PendingIntent repeatingIntent = null;
    static Timer timer = null;

    public static void sendBroadcast(Context ctx, Intent intent) {
        if (ctx == null || intent == null)
            return;
        PushLog.info("BroadcastUtil", "sendBroadcast");
        ctx.sendBroadcast(intent);
    }

    /**
     * Sends the broadcast repeatedly through the AlarmManager.
     *
     * @param delay
     *            Delay and repeat interval of the broadcast, in milliseconds.
     */
    public static void sendBroadcastDelayedRepeated(Context ctx, Intent intent, long delay) {
        if (ctx == null || intent == null || repeatingIntent != null) return;
        // Request code 101 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that has
        // the same code and a matching intent.
        repeatingIntent = PendingIntent.getBroadcast(ctx, 101, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (repeatingIntent == null) return;
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // A zero or negative delay becomes 1000 ms, so the alarm first fires one second from now
        // and then every second.
        if (delay < 1) {
            delay = 1000 * 1;
        }
        try {
            // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes don't shift it, and
            // it wakes the device when it fires.
            alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + delay, delay, repeatingIntent);
            PushLog.info("BroadcastUtil", "sendBroadcastDelayedRepeated  time " + delay);
        } catch (Exception e) {
            PushLog.exception("sendBroadcastDelayedRepeated Exception" + e.toString());
        }

    }

    public static void cancelBroadcastDelayedRepeated(Context ctx) {
        if (ctx == null) return;
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (repeatingIntent != null) alarmMgr.cancel(repeatingIntent);
        // Cleared even when there was nothing to cancel, so a new repeating alarm can be scheduled
        // afterwards.
        repeatingIntent = null;
    }

    /**
     * Creates the daemon timer on first use. Each call schedules one more task that first runs
     * after delayMillis and then every delayMillis, broadcasting PUSH_ACTION_MSG_CLICKED with this
     * app's package name.
     */
    public static void sendMsgLog(final Context  ctx,long delayMillis){
        if(timer == null){
            timer = new Timer(true); 
        }
        TimerTask task = new TimerTask() { 
           @Override
           public void run() { 
               Intent intent = new Intent(Config.PUSH_ACTION_MSG_CLICKED);
               intent.putExtra(Config.PUSH_TARGET_PACKAGE, "" + ctx.getPackageName());
               BroadcastUtil.sendBroadcast(ctx, intent);
           } 
       }; 
       timer.schedule(task, delayMillis,delayMillis);
    }
    /**
     * Cancels every task on the shared timer and drops it, so the next sendMsgLog builds a fresh
     * timer.
     */
    public static void cancelLogTimer(){
        if(timer!=null){
            PushLog.info("timer", "timer is stopped");
            timer.cancel();
            timer = null;
        }
    }

}
