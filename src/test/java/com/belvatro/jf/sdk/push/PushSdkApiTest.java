/*
 * Tests the public PushSdkApi calls. initialize and setUserInfo validate and store their values,
 * and setUserInfo also broadcasts a start that PushReceiver turns into a service start and a
 * repeating ping alarm, and installs a crash handler that relaunches the app. setUserInfo reports
 * its result through a callback, which this class collects in answers as code and message pairs.
 * Later tests run the service against a local dispatch server to check checkServiceState,
 * stopPushService, and the dispatch URL that setIsFormal selects. Each test starts and ends with
 * PushHost.reset.
 */
package com.belvatro.jf.sdk.push;

import static com.belvatro.jf.sdk.push.PushHost.app;
import static com.belvatro.jf.sdk.push.PushHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.lannonor.AtlanStoryCH.AtlanStory;

import host.PushDispatchServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowProcess;

/** initialize, setUserInfo, stopPushService, checkServiceState, setIsFormal. */
@RunWith(RobolectricTestRunner.class)
public class PushSdkApiTest {
    /**
     * Each callback call adds one {code, message} pair, in call order.
     */
    private final List<Object[]> answers = new ArrayList<Object[]>();

    @Before
    @After
    public void newProcess() throws Exception {
        PushHost.reset();
    }

    private void setUserInfo(int areaId, String roleName, String extInfo) {
        PushSdkApi.setUserInfo(app(), areaId, roleName, extInfo,
                (code, msg) -> answers.add(new Object[] {code, msg}));
    }

    @Test
    public void initializeStoresTheAppOrRejectsBadValues() {
        assertTrue(PushSdkApi.initialize(app(), 791000070, "KEY"));
        assertEquals(791000070, PreferenceInfo.getAppIdValue(app()));
        assertEquals("KEY", PreferenceInfo.getAppKeyValue(app()));

        // A negative id or an empty key is refused, and the values stored by the first call stay
        // unchanged.
        assertFalse(PushSdkApi.initialize(app(), -1, "OTHER"));
        assertFalse(PushSdkApi.initialize(app(), 5, ""));
        assertEquals(791000070, PreferenceInfo.getAppIdValue(app()));
        assertEquals("KEY", PreferenceInfo.getAppKeyValue(app()));
    }

    @Test
    public void setUserInfoStoresAndStartsTheService() {
        setUserInfo(3, "hero", "vip");
        // Code 0 with its message means the call was accepted.
        assertEquals(0, answers.get(0)[0]);
        assertEquals("成功", answers.get(0)[1]);
        assertEquals(3, PreferenceInfo.getAreaIdValue(app()));
        assertEquals("hero", PreferenceInfo.getRoleNameValue(app()));
        assertEquals("vip", PreferenceInfo.getExtInfoValue(app()));
        // The start broadcast names this package as its target.
        Intent start = PushHost.broadcasts(Config.PUSH_ACTION_START).get(0);
        assertEquals(app().getPackageName(), start.getStringExtra(Config.PUSH_TARGET_PACKAGE));

        idle(); // PushReceiver: the service is not running, so it is started; the ping alarm repeats
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(Config.SERVICE, service.getAction());
        assertEquals(app().getPackageName(), service.getPackage());
        // There is a single alarm; it repeats every Config.intervalMillis, and its PendingIntent
        // carries the ping action.
        ScheduledAlarm ping = (ScheduledAlarm) PushHost.alarms().get(0);
        assertEquals(Config.intervalMillis, ping.interval);
        assertEquals(Config.PUSH_ACTION_PING, shadowOf(ping.operation).getSavedIntent().getAction());
    }

    @Test
    public void setUserInfoRejectsBadAreaOrEmptyRoleName() {
        setUserInfo(-1, "hero", null);
        setUserInfo(2, "", null);
        // Each bad call still answers through the callback, with code -1, and stores and
        // broadcasts nothing.
        assertEquals(2, answers.size());
        for (Object[] answer : answers) {
            assertEquals(-1, answer[0]);
            assertEquals("传入参数不合法", answer[1]);
        }
        assertEquals("", PreferenceInfo.getRoleNameValue(app()));
        assertTrue(PushHost.broadcasts(Config.PUSH_ACTION_START).isEmpty());
    }

    @Test
    public void setUserInfoWithoutCallbackRejectsBadValues() {
        // With a null callback, a bad value is refused silently, without an exception.
        PushSdkApi.setUserInfo(app(), -1, "hero", null, null);
        assertEquals("", PreferenceInfo.getRoleNameValue(app()));
        assertTrue(PushHost.broadcasts(Config.PUSH_ACTION_START).isEmpty());
    }

    @Test
    public void crashRelaunchesTheAppAndEndsTheProcess() {
        setUserInfo(1, "hero", null);
        // Calling the default handler directly stands for an uncaught crash; this works because
        // setUserInfo installed the CrashHandler, which reset removes again.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException());
        assertEquals(AtlanStory.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // ShadowProcess records the kill of this pid instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void stateFollowsTheServiceAndStopEndsItAndThePing() throws Exception {
        new PushDispatchServer().start(); // no session server registered: the socket stops
        String pkg = app().getPackageName();
        // Nothing is running yet, so the state is 0.
        assertEquals(0, PushSdkApi.checkServiceState(app(), pkg));
        PushSdkApi.initialize(app(), 42, "KEY");
        setUserInfo(1, "hero", null);
        idle();
        ServiceController<PushService> service = PushHost.runStartedService();
        assertEquals(1, PushSdkApi.checkServiceState(app(), pkg));
        // The state is per package: another package's name gives 0 even while the service runs.
        assertEquals(0, PushSdkApi.checkServiceState(app(), "com.example.other"));
        assertEquals(1, PushHost.alarms().size());

        PushSdkApi.stopPushService(app());
        idle();
        // stopPushService asks the system to stop the service and cancels the ping alarm.
        assertEquals(Config.SERVICE, shadowOf(app()).getNextStoppedService().getAction());
        assertTrue(PushHost.alarms().isEmpty());
        // Destroying the controller and clearing the running list stand for the system ending the
        // service; afterwards socketManage is null and the state reads 0 again.
        service.destroy();
        PushHost.setRunning(false);
        assertNull(PushService.socketManage);
        assertEquals(0, PushSdkApi.checkServiceState(app(), pkg));
    }

    @Test
    public void setIsFormalPicksTheDispatchServer() throws Exception {
        PushDispatchServer dispatch = new PushDispatchServer().start();
        PushSdkApi.initialize(app(), 77, "KEY");
        PushSdkApi.setIsFormal(false);
        setUserInfo(1, "hero", null);
        idle();
        PushHost.runStartedService();
        // Waits for this test's first dispatch request, which goes to the test host because
        // setIsFormal(false) was called.
        PushHost.await(() -> asked(dispatch).size() == 1, 10000);
        assertEquals("dispatch-test.example/push/dispatch?appId=77&platform=1&sdk=2", asked(dispatch).get(0));

        PushSdkApi.setIsFormal(true);
        Intent quick = new Intent(Config.PUSH_ACTION_QUICK_START); // as on a network change
        quick.putExtra(Config.PUSH_TARGET_PACKAGE, app().getPackageName());
        app().sendBroadcast(quick);
        PushHost.await(() -> asked(dispatch).size() == 2, 10000);
        // After setIsFormal(true), the quick start asks the formal host.
        assertEquals("dispatch.example/push/dispatch?appId=77&platform=1&sdk=2", asked(dispatch).get(1));
    }

    /** This test's requests: a service that an earlier test started may still ask with its own appId. */
    private static List<String> asked(PushDispatchServer dispatch) {
        List<String> mine = new ArrayList<String>();
        // dispatch.asked is copied before scanning, because service threads may still add to it.
        for (String request : new ArrayList<String>(dispatch.asked)) {
            // The trailing & keeps an id such as 770 from matching.
            if (request.contains("appId=77&")) {
                mine.add(request);
            }
        }
        return mine;
    }
}
