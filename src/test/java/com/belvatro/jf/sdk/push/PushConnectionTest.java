/*
 * Robolectric tests that run the push client end to end against a local session server and
 * dispatch server started for each test. The dispatch maps APP_ID to the session server's port,
 * PushSdkApi is initialized, and the area and role names are stored in preferences. A start is
 * driven by the PUSH_ACTION_START broadcast and the service that PushHost runs. Tests poll with
 * await, read private state of SocketManage through reflection, and call newProcess to clear
 * static state, so each test, and each restart within a test, begins fresh.
 */
package com.belvatro.jf.sdk.push;

import static com.belvatro.jf.sdk.push.PushHost.app;
import static com.belvatro.jf.sdk.push.PushHost.broadcasts;
import static com.belvatro.jf.sdk.push.PushHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvatro.jf.sdk.push.avenue.TlvMessage;
import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.network.SessionServerConnector;
import com.belvatro.jf.sdk.push.network.SessionServerSecurityInfo;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.belvatro.jf.sdk.push.util.TicketHelper;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;

import host.PushDispatchServer;
import host.PushSessionServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * the service connects (dispatch, handshake, mid, user info), ping / quick start / boot /
 * network change, and a message pushed by the server reaching the client, against the stand-in
 * dispatch (host.PushDispatchServer) and session server (host.PushSessionServer).
 */
@RunWith(RobolectricTestRunner.class)
public class PushConnectionTest {
    /**
     * The session server accepts only this app id with this key; other ids or keys are refused.
     */
    private static final int APP_ID = 7001;
    private static final String APP_KEY = "key-7001";
    /**
     * The key version the server reports and the client stores with its key.
     */
    private static final String RSA_VERSION = "2.0.1";
    private PushSessionServer server;
    private PushDispatchServer dispatch;

    @Before
    public void setUp() throws Exception {
        // Cleared before the servers start, so nothing left by an earlier test reaches them.
        newProcess();
        server = new PushSessionServer(Collections.singletonMap(APP_ID, APP_KEY), RSA_VERSION).start();
        // Only APP_ID gets a session server address (loopback and the server's port); the test
        // with 7002 relies on that.
        dispatch = new PushDispatchServer().start().register(APP_ID, "127.0.0.1:" + server.port());
        PushSdkApi.initialize(app(), APP_ID, APP_KEY);
        // Area 3 and role "hero" show up in the ticket and in the user info checked later.
        PreferenceInfo.setAreaIdValue(app(), 3);
        PreferenceInfo.setRoleNameValue(app(), "hero");
    }

    @After
    public void tearDown() throws Exception {
        // socketManage is null when no start ever ran.
        if (PushService.socketManage != null) {
            PushService.socketManage.clear();
        }
        server.stop();
        newProcess();
    }

    private static void newProcess() throws Exception {
        PushHost.reset();
        // mServerKey is static, so it would outlive the simulated process without this reset.
        field(SessionServerSecurityInfo.class, "mServerKey").set(null, null);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static SessionServerConnector connector() {
        try {
            // A null connector is how the tests see that the socket was dropped.
            return PushService.socketManage == null ? null
                    : (SessionServerConnector) field(SocketManage.class, "mSessionServerConnector").get(PushService.socketManage);
        } catch (Exception e) {
            // Reflection errors become unchecked, so the await lambdas can call this.
            throw new IllegalStateException(e);
        }
    }

    private static boolean alive() {
        SessionServerConnector c = connector();
        return c != null && c.isAlive();
    }

    /** Whether a start is still running (it waits for the user info answer after the server sent it). */
    private static boolean starting() {
        // Looks for a startSocket frame of SocketManage on every thread; the match is exact on
        // both names.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(SocketManage.class.getName()) && frame.getMethodName().equals("startSocket")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 3 min 40 s without traffic on the socket. */
    private static void silence() throws Exception {
        // Moves the private timestamp back 220,000 ms, so the next ping alarm counts as coming
        // after a long silence.
        field(SocketManage.class, "lastActiveTime").set(PushService.socketManage, System.currentTimeMillis() - 220 * 1000L);
    }

    private static void await(String what, BooleanSupplier done) throws Exception {
        try {
            // Polls for up to 25 s; a timeout is rethrown as an error naming what was awaited.
            PushHost.await(done, 25000);
        } catch (AssertionError e) {
            throw new AssertionError("timed out: " + what);
        }
    }

    /** PUSH_START as PushSdkApi.setUserInfo sends it; the host runs the service it asks for. */
    private static void pushStart() {
        // The target package is this app's own.
        Intent start = new Intent(Config.PUSH_ACTION_START).putExtra(Config.PUSH_TARGET_PACKAGE, app().getPackageName());
        app().sendBroadcast(start);
        // idle delivers the broadcast to the receiver before the started service is run.
        idle();
        PushHost.runStartedService();
    }

    private void connect() throws Exception {
        // Storing the server's key first keeps the start from being cut short by the key update
        // seen in the first test.
        SessionServerSecurityInfo.saveRsaKey(app(), server.publicKey(), RSA_VERSION);
        pushStart();
        // Connected means one user info message received, a live connector, and no start still
        // running.
        await("connected", () -> server.received(55605, 200).size() == 1 && alive() && !starting());
    }

    private static PendingIntent pingAlarm() {
        // Exactly one repeating alarm at Config.intervalMillis; its PendingIntent lets tests fire
        // the ping by hand.
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(Config.intervalMillis, alarms.get(0).interval);
        return alarms.get(0).operation;
    }

    @Test
    public void startUpdatesRsaKeyThenNextStartGetsMidForTicketAndSetsUserInfo() throws Exception {
        // A GamePlus login first, so a ticket and then a mid can be obtained.
        GamePlus.my_loginView(Robolectric.setupActivity(Activity.class), (code, message, data) -> { }, false, true);
        idle();
        pushStart();
        // the client's built-in RSA key is not the server's: the server sends its own, the socket is closed
        await("rsa key update", () -> server.received(1, 5).size() == 1 && connector() == null);
        // The dispatch request carries appId 7001, platform 1 and sdk 2 in its query.
        assertTrue(dispatch.asked.get(0), dispatch.asked.get(0).startsWith("dispatch.example/push/dispatch?appId=7001&platform=1&sdk=2"));
        // The new key and version are saved in the "r" preferences under "_k" and "_v".
        SharedPreferences r = app().getSharedPreferences("r", Context.MODE_PRIVATE);
        assertEquals(server.publicKey(), r.getString("_k", null));
        assertEquals(RSA_VERSION, r.getString("_v", null));
        // Waits for the server to see the socket close before the simulated restart.
        await("closed", () -> server.connections() == 0);

        newProcess(); // the next start of the app
        pushStart();
        await("user info", () -> server.received(55605, 200).size() == 1 && alive());
        // The second start sends the saved version.
        assertEquals(RSA_VERSION, server.received(1, 5).get(1).getString("version"));
        assertNotNull(SessionServerSecurityInfo.getServerKey());
        TlvMessage mid = server.received(55605, 202).get(0);
        assertEquals(APP_ID, mid.getInt("appId"));
        // The ticket for app 7001 and area 3 goes with the mid request.
        assertTrue(mid.getString("ticket"), mid.getString("ticket").startsWith("ST-7001-3-"));
        TlvMessage info = server.received(55605, 200).get(0);
        assertEquals(16, PreferenceInfo.getUserIdValue(app()).length()); // the mId the server answered
        assertEquals(PreferenceInfo.getUserIdValue(app()), info.getString("userId"));
        assertEquals(APP_KEY, info.getString("appKey"));
        assertEquals(3, info.getInt("areaId"));
        assertEquals("hero", info.getString("roleName"));
        assertEquals(1, info.getInt("platform"));
        // The second start kept to one connection.
        assertEquals(1, server.connections());
    }

    @Test
    public void startStopsSocketWithoutSessionServersOrWhenUserInfoIsRefused() throws Exception {
        PushSdkApi.initialize(app(), 7002, APP_KEY); // the dispatch knows no session server for it
        pushStart();
        // No addresses: the dispatch was asked once and no connector is left.
        await("no addrs", () -> dispatch.asked.size() == 1 && connector() == null);
        assertTrue(dispatch.asked.get(0).contains("appId=7002"));
        // Nothing reached the session server.
        assertEquals(0, server.received.size());

        newProcess(); // the next start of the app

        // The wrong key gets the user info refused, after which the client drops its socket.
        PushSdkApi.initialize(app(), APP_ID, "other-key");
        SessionServerSecurityInfo.saveRsaKey(app(), server.publicKey(), RSA_VERSION);
        pushStart();
        await("refused", () -> server.received(55605, 200).size() == 1 && connector() == null && server.connections() == 0);
        assertEquals(0, server.received(55605, 202).size()); // nobody logged in: no ticket, no mid
    }

    @Test
    public void pingAfterSilenceAndQuickStartWhenUnansweredOrSocketGone() throws Exception {
        connect();
        // Right after connecting, the socket is still recently active, so firing the alarm sends
        // no ping.
        PendingIntent ping = pingAlarm();
        ping.send();
        idle();
        // Absence can't be polled for, so a fixed pause gives the worker time before checking.
        Thread.sleep(300);
        assertEquals(0, server.received(0, 0).size()); // not silent for 3 min 40 s yet

        silence();
        ping.send();
        // After the silence, the same alarm sends one ping.
        await("ping", () -> server.received(0, 0).size() == 1);

        // With the connection gone, the next ping alarm leads to a quick start broadcast, a new
        // handshake and a second user info message.
        server.dropConnections();
        await("socket gone", () -> !alive());
        silence();
        ping.send();
        await("reconnected", () -> broadcasts(Config.PUSH_ACTION_QUICK_START).size() == 1
                && server.received(55605, 200).size() == 2 && alive() && !starting());
        // One message carrying the key version per start, so two after the reconnect.
        assertEquals(2, server.received(1, 5).size());

        // Pings now get no answer.
        server.answerPings = false;
        silence();
        ping.send();
        await("unanswered ping", () -> broadcasts(Config.PUSH_ACTION_QUICK_START).size() == 2); // after 15 s
        idle();
        Thread.sleep(300);
        assertTrue(alive()); // a quick start keeps a live socket
        // No new handshake, so the live socket was not replaced.
        assertEquals(2, server.received(1, 5).size());
    }

    private static NetworkInfo network(int type, NetworkInfo.State state) {
        // A network info of the given type and state, marked available.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }

    @Test
    public void bootStartsPushAndConnectedNetworkQuickStarts() throws Exception {
        // Boot leads to a START broadcast, the service started with Config.SERVICE, and the ping
        // alarm, which pingAlarm requires to be the only one.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(1, broadcasts(Config.PUSH_ACTION_START).size());
        assertEquals(Config.SERVICE, shadowOf(app()).getNextStartedService().getAction());
        pingAlarm();

        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        // With both mobile and wifi disconnected, a connectivity change must not quick start.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(0, broadcasts(Config.PUSH_ACTION_QUICK_START).size());

        // Wifi connected: the change quick starts, and with the key already saved the start
        // reaches the user info message.
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        SessionServerSecurityInfo.saveRsaKey(app(), server.publicKey(), RSA_VERSION);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("quick start connects", () -> broadcasts(Config.PUSH_ACTION_QUICK_START).size() == 1
                && server.received(55605, 200).size() == 1);
    }

    @Test
    public void messagePushedByServerReachesClient() throws Exception {
        connect();
        // The fields arrive in order as id, title, content, type, link, an empty field and ext;
        // the type 2 reaches the client as the string "2".
        assertEquals(1, server.push("m-1", "Event", "Double gems today", 2, "http://news.example/e1", "", "memo-1"));
        // Waits for both the client's ack and the SHOW_NOTIFICATION broadcast.
        await("shown", () -> server.received(3, 200).size() == 1 && broadcasts(Config.PUSH_ACTION_SHOW_NOTIFICATION).size() == 1);
        assertEquals(0, server.received(3, 200).get(0).returnCode); // the client's ack
        Intent show = broadcasts(Config.PUSH_ACTION_SHOW_NOTIFICATION).get(0);
        assertEquals(app().getPackageName(), show.getStringExtra(Config.PUSH_TARGET_PACKAGE));
        MessageModel m = (MessageModel) show.getSerializableExtra(Config.PUSH_EXTRA_MESSAGE);
        assertEquals("m-1", m.getMessageId());
        assertEquals("Event", m.get_t());
        assertEquals("Double gems today", m.get_c());
        assertEquals("2", m.get_tp());
        assertEquals("http://news.example/e1", m.get_u());
        assertEquals("memo-1", m.getExt());
        assertNotNull(PreferenceInfo.getMsgsValue(PreferenceInfo.MSG_R_SETTING, "m-1", app())); // recorded as received
        idle();
        // After idle, the broadcast has been handled and exactly one notification is posted.
        assertEquals(1, shadowOf(PushHost.nm()).size());
    }

    /** GamePlus answering the ticket request at once (delayMillis 0) or from its thread after delayMillis. */
    @Implements(GamePlus.class)
    public static class ShadowTicket {
        /**
         * Static so each test can set it before the shadow runs; each test that uses the shadow
         * sets it first.
         */
        static long delayMillis;

        @Implementation
        protected static void my_getTicket(Context context, String appId, String areaId, final GetTicketCallback callback) {
            final Map<String, String> data = new HashMap<String, String>();
            // The ticket is "ST-", appId, "-", areaId, so app 7001 and area 3 give "ST-7001-3".
            data.put("ticket", "ST-" + appId + "-" + areaId);
            if (delayMillis == 0) {
                // A zero delay answers synchronously, on the caller's own thread.
                callback.callback(0, "", data);
                return;
            }
            // Otherwise it answers later from a new thread; if interrupted it returns without
            // answering.
            new Thread(() -> {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    return;
                }
                callback.callback(0, "", data);
            }).start();
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowTicket.class)
    public void ticketAnsweredAtOnceIsReturnedWithoutWaiting() {
        ShadowTicket.delayMillis = 0;
        long start = System.currentTimeMillis();
        assertEquals("ST-7001-3", TicketHelper.my_getTicket(app(), "7001", "3"));
        // Under two seconds shows the synchronous answer was used as soon as it came, not after a
        // wait ran out.
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowTicket.class)
    public void userInfoFollowsASlowTicketAndASlowMid() throws Exception {
        ShadowTicket.delayMillis = 3000;
        server.midDelayMillis = 3500; // each within its own wait, more than six seconds together
        // connect's 25 s wait covers both delays.
        connect();
        // The user info must carry the mid that was saved as the user id.
        assertEquals(PreferenceInfo.getUserIdValue(app()), server.received(55605, 200).get(0).getString("userId"));
    }

    @Test
    public void midIsAskedWithoutHoldingTheMainThread() throws Exception {
        GamePlus.my_loginView(Robolectric.setupActivity(Activity.class), (code, message, data) -> { }, false, true);
        idle();
        server.midDelayMillis = 2000;
        SessionServerSecurityInfo.saveRsaKey(app(), server.publicKey(), RSA_VERSION);
        pushStart();
        long longest = 0;
        // Polls until the user info arrives, timing each idle call; a long one means main-thread
        // work was blocked on the two-second mid delay.
        for (long end = System.currentTimeMillis() + 25000; server.received(55605, 200).isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            long t = System.currentTimeMillis();
            idle();
            longest = Math.max(longest, System.currentTimeMillis() - t);
        }
        assertEquals(1, server.received(55605, 202).size());
        assertEquals(1, server.received(55605, 200).size());
        // The limit is half the mid delay.
        assertTrue("main thread held " + longest + " ms", longest < 1000);
    }

    @Test
    public void frameWithTheStartOfTheNextInOneReadKeepsTheConnection() throws Exception {
        connect();
        // Per this test's name, a single read on the client holds the first frame together with
        // the start of the second.
        assertEquals(1, server.pushSplit("m-1", "m-2", 5));
        await("both shown", () -> broadcasts(Config.PUSH_ACTION_SHOW_NOTIFICATION).size() == 2);
        assertEquals("m-2", ((MessageModel) broadcasts(Config.PUSH_ACTION_SHOW_NOTIFICATION).get(1).getSerializableExtra(Config.PUSH_EXTRA_MESSAGE)).getMessageId());
        // Both frames were handled and the connection stayed up.
        assertTrue(alive());
    }
}
