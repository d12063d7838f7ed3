/*
 * Drives the push demo activity under Robolectric through login, push init, role setup, state
 * query and stop, and checks the toasts and stored preferences each button leaves. PushHost.reset
 * runs before and after every test, so static push state cannot carry from one test into the next.
 * click idles the main looper so that toasts shown straight from a click are in place before the
 * next assert. awaitToast polls for toasts that arrive later from another thread.
 */
package com.belvatro.jf.sdk.push.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.belvatro.jf.sdk.push.PushHost;
import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.lannonor.AtlanStoryCH.R;

import host.PushDispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** the push SDK's demo screen against the GamePlus stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushDemoTest {
    private PushDemo demo;

    /**
     * With both annotations the reset runs on entry and exit, so even a failing test leaves
     * PushHost clean.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        PushHost.reset();
    }

    private void click(int id) {
        demo.findViewById(id).performClick();
        // Idling runs the handlers the click posted; without it, a toast asserted right after a
        // click might not exist yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitToast(String text) throws InterruptedException {
        // Five-second deadline: the loop fails through assertTrue instead of hanging when the
        // toast never appears.
        long end = System.currentTimeMillis() + 5000;
        while (!text.equals(ShadowToast.getTextOfLatestToast())) { // the callback that shows it comes on another thread
            assertTrue("no toast " + text, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void buttonsDoTheirCalls() throws Exception {
        new PushDispatchServer().start(); // no session server registered: the socket stops
        demo = Robolectric.buildActivity(PushDemo.class).setup().get();
        assertFalse(Config.isformal); // the demo asks the test dispatch

        click(R.id.gl_login);
        awaitToast("登录成功:userid=10001");
        String info = ((TextView) demo.findViewById(R.id.gl_user_info)).getText().toString();
        assertTrue(info, info.matches("(?s)用户信息：\nphone：13800000000\nuserid：10001\nticket：[0-9a-f]{32}"));

        click(R.id.gl_init_push);
        assertEquals("init successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(791000070, PreferenceInfo.getAppIdValue(demo));

        click(R.id.gl_btn_set_push);
        assertEquals("push service is in running", ShadowToast.getTextOfLatestToast());
        assertEquals("rolename_10001", PreferenceInfo.getRoleNameValue(demo));
        click(R.id.gl_btn_push_state);
        // Before runStartedService the state query reports stopped (the expected text has a
        // trailing space); after it, the query reports started.
        awaitToast("push service is stop ");
        PushHost.runStartedService();
        click(R.id.gl_btn_push_state);
        awaitToast("push service is started");

        click(R.id.gl_btn_stop_push);
        // Stopping is checked through the stopped service Intent, whose action must equal
        // Config.SERVICE.
        assertEquals(Config.SERVICE, shadowOf(demo.getApplication()).getNextStoppedService().getAction());
    }
}
