/*
 * Gives every push SDK test a fresh simulated process under Robolectric, and acts for the Android
 * system around it. reset clears the SDK's static socket, session-server and key fields by
 * reflection, cancels its alarm and log timer, restores formal mode, empties the stored pages and
 * marks no service as running; the tests call it before and after each case. runStartedService
 * takes the next startService intent the SDK recorded, builds PushService from it and only then
 * marks it running, so ActivityManager queries agree with the built controller. arrive, idle and
 * await drive broadcasts and main-looper posts, and the other accessors read notifications, alarms
 * and sent broadcasts back from the shadows.
 */
package com.belvatro.jf.sdk.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.network.SessionServerAddrs;
import com.belvatro.jf.sdk.push.network.SessionServerSecurityInfo;
import com.belvatro.jf.sdk.push.util.BroadcastUtil;
import com.belvatro.jf.sdk.push.util.CrashHandler;
import com.belvatro.jf.sdk.push.util.EnvUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for the push client's tests: a fresh process per test (the SDK's statics),
 * running the service the SDK asks for, marking it running in ActivityManager, delivering the
 * broadcasts and posts of the main looper.
 */
public final class PushHost {
    private PushHost() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Before and after each test, a new process: no socket, no cached session servers, no alarm, no stored pages. */
    public static void reset() throws Exception {
        // Fields are cleared by name through setStatic, so renaming any of them makes
        // getDeclaredField throw NoSuchFieldException and fails reset.
        setStatic(SocketManage.class, "socketManage", null);
        setStatic(SessionServerAddrs.class, "servers", null);
        setStatic(SessionServerSecurityInfo.class, "mServerKey", null);
        PushService.socketManage = null;
        EnvUtil.setApplicationContext(null);
        BroadcastUtil.cancelBroadcastDelayedRepeated(app());
        BroadcastUtil.cancelLogTimer();
        Config.isformal = true;
        // Writing an empty string leaves no stored pages for this package, so readUrlFile starts
        // empty in every test.
        PushFileUtil.saveUrlFile(app().getPackageName(), "");
        setRunning(false);
        // Only a CrashHandler is removed; any other default handler the JVM has stays in place.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(null); // setUserInfo's, not the test JVM's
        }
    }

    /**
     * Finds only fields declared on c itself, not inherited ones, and passing null as the target
     * requires the field to be static.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads post to it). */
    public static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round runs every due main-looper task and then sleeps 20 ms so background threads
        // can post. The condition is checked before the deadline, so it may still pass on a late
        // round; a limit of 20000 allows about a thousand rounds.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            Thread.sleep(20);
        }
    }

    /** Runs the service the SDK asked for with startService, as the system would. */
    public static ServiceController<PushService> runStartedService() {
        Intent asked = shadowOf(app()).getNextStartedService();
        // A null intent means the SDK started nothing, and an intent with another action fails the
        // same way; either one is shown in the message.
        if (asked == null || !Config.SERVICE.equals(asked.getAction())) {
            throw new AssertionError("PushService was not asked to start: " + asked);
        }
        // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, asked).create().startCommand(0, 1);
        // The service is marked running only after create and startCommand return, so
        // checkServiceState can report it only once the controller exists.
        setRunning(true);
        return service;
    }

    public static void setRunning(boolean running) {
        // The list replaces whatever the shadow ActivityManager reported before: false gives an
        // empty list, true gives a single entry for PushService in this package.
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app().getPackageName(), PushService.class.getName());
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    public static List<?> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** A pushed message as SocketManage hands it on when it arrives. */
    public static void arrive(MessageModel m) {
        Intent intent = new Intent(Config.PUSH_ACTION_SHOW_NOTIFICATION);
        // An empty _p addresses the message to this app, so the app's own package becomes the
        // target; otherwise the message's package is used as given.
        intent.putExtra(Config.PUSH_TARGET_PACKAGE, m.get_p().length() == 0 ? app().getPackageName() : m.get_p());
        intent.putExtra(Config.PUSH_EXTRA_MESSAGE, m);
        app().sendBroadcast(intent);
        // idle lets the receivers handle the broadcast on the main looper before arrive returns.
        idle();
    }

    public static NotificationManager nm() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Notification notification(MessageModel m) {
        // The notification id comes from PushFileUtil by the message's save key, and the lookup
        // gives null while nothing has been posted under that id.
        return shadowOf(nm()).getNotification(PushFileUtil.getPushMsgNId(app(), m.getSaveKey()));
    }

    public static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Returns every broadcast sent so far that has this action, in send order, or an empty list
     * when none matches.
     */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }
}
