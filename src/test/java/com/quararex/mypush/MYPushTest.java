/*
 * Tests the push flow, with the test acting as the host app. my_initPush starts ReceiverService,
 * or schedules it by alarm when given a future Calendar. The service then fetches a message list
 * from PushListServer and sets one RTC_WAKEUP alarm for each message still ahead. AlarmReceiver
 * turns a fired alarm into a notification plus either a popup activity or a toast, depending on
 * the lock and call state. The fetch runs off the main thread, so helpers poll the scheduled
 * alarms against a 10 s deadline while idling the main looper. The popup tests check layout sizes
 * and the OK and cancel buttons, found by view id.
 */
package com.quararex.mypush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannonor.AtlanStoryCH.AtlanStory;
import com.lannonor.AtlanStoryCH.R;

import host.HttpHost;
import host.PushListServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/** List → alarms, alarm → notification + popup/toast, popup buttons; the test plays the host. */
@RunWith(RobolectricTestRunner.class)
public class MYPushTest {
    private PushListServer server;
    private AtlanStory host;
    private AlarmManager alarms;
    private Application app;

    @Before
    public void setUp() {
        server = PushListServer.start();
        host = Robolectric.buildActivity(AtlanStory.class).setup().get();
        alarms = (AlarmManager) host.getSystemService(Context.ALARM_SERVICE);
        app = RuntimeEnvironment.getApplication();
        // Clears activities started during setup, so later checks see only those started by the
        // push code.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Runs ReceiverService with the intent my_initPush started and waits for n alarms. */
    private ServiceController<ReceiverService> runService(Intent started, int n) throws Exception {
        // startCommand(0, 1) starts with flags 0 and start id 1. The second fetch later uses start
        // id 2.
        ServiceController<ReceiverService> service =
                Robolectric.buildService(ReceiverService.class, started).create().startCommand(0, 1);
        awaitAlarms(n);
        return service;
    }

    private List<ScheduledAlarm> awaitAlarms(int n) throws Exception {
        // Loops until exactly n alarms exist or 10 s pass, idling the main looper so that work
        // handed back by the fetch gets applied.
        for (long end = System.currentTimeMillis() + 10000;
                shadowOf(alarms).getScheduledAlarms().size() != n && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ScheduledAlarm> list = shadowOf(alarms).getScheduledAlarms();
        assertEquals(n, list.size());
        return list;
    }

    private static Intent saved(ScheduledAlarm alarm) {
        // The alarm's PendingIntent keeps the intent it was built from, which carries the mess and
        // tag extras.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    /** Answers GETs of path on the list host with body as it is; returns the URL. */
    private static String serve(String path, String body) {
        HttpHost.route(path, ex -> {
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // With HttpExchange, a length of 0 would mean a chunked body, so an empty body is sent
            // with -1, meaning no body.
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        return "http://list.example" + path;
    }

    /** Sends the broadcast that a message's alarm fires. */
    private void fireAlarm(String msg) {
        // Tag 2596 matches the first request code the service uses for message alarms.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("mess", msg).putExtra("tag", 2596));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initPushFetchesListAndSetsOneAlarmPerComingMessage() throws Exception {
        long now = System.currentTimeMillis();
        // Two entries lie ahead and one is a minute past. The past entry must get no alarm, hence
        // 2 alarms below.
        server.add(now + 90_000, "Energy full", "type", "1")
                .add(now + 600_000, "<b>Boss</b> awakes")
                .add(now - 60_000, "Already past");
        assertTrue(MYPush.my_initPush(host, PushListServer.URL));
        assertEquals(host.getString(R.string.app_name), MYPush.appName);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ReceiverService.class.getName(), started.getComponent().getClassName());
        assertEquals(PushListServer.URL, started.getStringExtra("url"));

        ServiceController<ReceiverService> service = runService(started, 2);
        Map<String, Long> due = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = saved(alarm);
            ShadowPendingIntent pi = shadowOf(alarm.operation);
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertTrue(pi.isBroadcastIntent());
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            // Each alarm's request code equals its tag extra. Two messages take the consecutive
            // codes 2596 and 2597.
            assertEquals(pi.getRequestCode(), intent.getIntExtra("tag", 0));
            assertTrue(pi.getRequestCode() == 2596 || pi.getRequestCode() == 2597);
            due.put(intent.getStringExtra("mess"), alarm.triggerAtTime);
        }
        // The delay must match within a 2 s tolerance.
        assertEquals(90_000, due.get("Energy full") - now, 2000);
        assertEquals(600_000, due.get("<b>Boss</b> awakes") - now, 2000);

        // Second fetch: old alarms go first; the delay is counted from the server's clock.
        server.clear();
        // The server clock runs 3600 s ahead. An entry at now + 1 h + 30 s is then only 30 s away
        // by the server's clock, so the alarm must be due 30 s from now.
        server.clockSkewSeconds = 3600;
        now = System.currentTimeMillis();
        server.add(now + 3600_000 + 30_000, "Gift ready");
        // Restarts the same service. The two old alarms are cancelled, leaving one alarm, which
        // reuses code 2596.
        service.startCommand(0, 2);
        ScheduledAlarm only = awaitAlarms(1).get(0);
        assertEquals("Gift ready", saved(only).getStringExtra("mess"));
        assertEquals(2596, shadowOf(only.operation).getRequestCode());
        assertEquals(30_000, only.triggerAtTime - now, 2000);
    }

    @Test
    public void listTimesAreReadAsUtcInAnyDeviceZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Shanghai is UTC+8. If list times were read in the device zone, the delay would be off by
        // 8 hours, far outside the 2 s tolerance.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            long now = System.currentTimeMillis();
            server.add(now + 90_000, "Energy full");
            MYPush.my_initPush(host, PushListServer.URL);
            runService(shadowOf(app).getNextStartedService(), 1);
            assertEquals(90_000, shadowOf(alarms).getScheduledAlarms().get(0).triggerAtTime - now, 2000);
        } finally {
            // Restores the default zone so that other tests are unaffected.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyListBodySetsNoAlarm() throws Exception {
        MYPush.my_initPush(host, serve("/mypush/empty", ""));
        // With 0 alarms expected, awaitAlarms returns at once. The wait on the handler below is
        // what shows the fetch has finished.
        ReceiverService service = runService(shadowOf(app).getNextStartedService(), 0).get();
        for (long end = System.currentTimeMillis() + 10000;
                !service.handler.hasMessages(1011) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertTrue(service.handler.hasMessages(1011));
        // Idling now handles message 1011, and no alarm may result from it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void futureCalendarSchedulesTheServiceAndNullsAreRejected() {
        Calendar at = Calendar.getInstance();
        // Two hours ahead: the service must be scheduled, not started now.
        at.add(Calendar.HOUR, 2);
        assertTrue(MYPush.my_initPush(host, PushListServer.URL, at));
        assertNull(shadowOf(app).getNextStartedService());
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(at.getTimeInMillis(), alarm.triggerAtTime);
        // The service alarm uses request code 1001, apart from the 2596 range used by message
        // alarms.
        assertEquals(1001, shadowOf(alarm.operation).getRequestCode());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
        assertEquals(PushListServer.URL, saved(alarm).getStringExtra("url"));

        // A null host, URL or Calendar each throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> MYPush.my_initPush(null, PushListServer.URL));
        assertThrows(IllegalArgumentException.class, () -> MYPush.my_initPush(host, null));
        assertThrows(IllegalArgumentException.class, () -> MYPush.my_initPush(host, PushListServer.URL, null));
    }

    @Test
    public void alarmPostsNotificationThenPopupOrToast() throws Exception {
        long now = System.currentTimeMillis();
        // One message for each device state tested below. The red-font message also shows how
        // markup is handled.
        server.add(now + 60_000, "<font color='red'>Raid</font> tonight").add(now + 120_000, "Arena opens")
                .add(now + 180_000, "Guild call");
        MYPush.my_initPush(host, PushListServer.URL);
        runService(shadowOf(app).getNextStartedService(), 3);
        Map<String, ScheduledAlarm> byMsg = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            byMsg.put(saved(alarm).getStringExtra("mess"), alarm);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Unlocked, no call: notification and the popup with the message.
        ScheduledAlarm raid = byMsg.get("<font color='red'>Raid</font> tonight");
        // send() fires the alarm's broadcast directly, without advancing the clock.
        raid.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(MYPush.appName, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text and ticker are the message with its HTML tags removed, while the tap and popup
        // intents keep the raw markup.
        assertEquals("Raid tonight", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Raid tonight", n.tickerText.toString());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AtlanStory.class.getName(), tap.getComponent().getClassName());
        assertEquals("<font color='red'>Raid</font> tonight", tap.getStringExtra("msg"));
        // The tap intent carries the alarm's request code as its tag.
        assertEquals(shadowOf(raid.operation).getRequestCode(), tap.getIntExtra("tag", 0));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PopUpNotification.class.getName(), popup.getComponent().getClassName());
        assertEquals("<font color='red'>Raid</font> tonight", popup.getStringExtra("msg"));
        assertEquals(MYPush.appName, popup.getStringExtra("title"));
        // FLAG_ACTIVITY_NEW_TASK is required because the popup is started from outside an
        // activity.
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Unlocked during a call: the notification only.
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call still gets the notification, but neither a popup nor a toast.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        byMsg.get("Arena opens").operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        // Locked: the push_toast toast with title and message.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        // The call state is still ringing here, yet the toast shows, so the locked state takes
        // precedence over the call.
        byMsg.get("Guild call").operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
        View toast = ShadowToast.getLatestToast().getView();
        // The toast uses a custom view with tvTitle and tvMsg fields.
        assertEquals(MYPush.appName, ((TextView) toast.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Guild call", ((TextView) toast.findViewById(R.id.tvMsg)).getText().toString());
    }

    @Test
    public void aCallAfterThePopupDoesNotShowItAgain() {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR, 1);
        // A later Calendar initialises the push without starting the service, so firing the alarm
        // by hand is the only push activity.
        MYPush.my_initPush(host, PushListServer.URL, later);
        fireAlarm("Energy full");
        assertEquals(PopUpNotification.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing then idle, after the popup has already shown, must not start it again.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private PopUpNotification popup(String msg) {
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR, 1);
        MYPush.my_initPush(host, PushListServer.URL, later);
        Intent intent = new Intent(app, PopUpNotification.class).putExtra("title", MYPush.appName).putExtra("msg", msg);
        // Builds the popup from an intent like the one the receiver starts.
        PopUpNotification activity = Robolectric.buildActivity(PopUpNotification.class, intent).setup().get();
        // Drops activities started during setup, so the button checks see only what the buttons
        // start.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /**
     * Fixes a 720 x 1280 dp mdpi screen so that the sizes asserted below are stable pixel values.
     */
    @Test
    @Config(qualifiers = "w720dp-h1280dp-mdpi")
    public void okOpensTheHostAndCloses() {
        PopUpNotification activity = popup("Energy full");
        FrameLayout root = (FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(root.getBackground());
        View panel = root.getChildAt(0);
        // At mdpi density 1 dp is 1 px, so these are the sizes the popup sets for this screen.
        assertEquals(600, panel.getLayoutParams().width);
        assertEquals(288, panel.getLayoutParams().height);
        TextView msg = (TextView) ((FrameLayout) panel).getChildAt(1);
        assertEquals("Energy full", msg.getText().toString());
        assertEquals(33f, msg.getTextSize(), 0.01);

        // Id 100 is the OK button and id 101 the cancel button.
        activity.findViewById(100).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AtlanStory.class.getName(), opened.getComponent().getClassName());
        // The host is opened with no extras at all.
        assertNull(opened.getExtras());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOnlyCloses() {
        PopUpNotification activity = popup("<b>Boss</b> awakes");
        FrameLayout panel = (FrameLayout) ((FrameLayout) ((FrameLayout) activity.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        assertEquals("Boss awakes", ((TextView) panel.getChildAt(1)).getText().toString());
        activity.findViewById(101).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmAfterAProcessRestartShowsThePopupThatOpensTheGame() throws Exception {
        Field held = MYPush.class.getDeclaredField("context");
        held.setAccessible(true);
        // The field name must match MYPush's static field. The receiver must then manage without
        // the context that my_initPush would have stored.
        held.set(null, null); // a new process: my_initPush has not run in it
        fireAlarm("Energy full");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(AtlanStory.class.getName(), tap.getComponent().getClassName());
        Intent shown = shadowOf(app).getNextStartedActivity();
        PopUpNotification activity = Robolectric.buildActivity(PopUpNotification.class, shown).setup().get();
        // OK still opens the host even though my_initPush never ran in this process.
        activity.findViewById(100).performClick();
        assertEquals(AtlanStory.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
