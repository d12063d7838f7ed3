/*
 * Presses DemoActivity's buttons in order (login, pay, ticket, logout) against a started
 * GamePlusServer and checks the toasts and the calls recorded in Downjoy.calls, then runs the
 * activity through destroy. It reuses DownjoyApiTest.reset and awaitToast because both classes
 * share the same static state.
 */
package com.nornetia.gameplus.downjoy;

import static com.nornetia.gameplus.downjoy.DownjoyApiTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.downjoy.Downjoy;

import host.GamePlusServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The demo screen's buttons make their calls and show their toasts. */
@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void buttonsCallTheSdkAndToast() throws Exception {
        DownjoyApiTest.reset();
        GamePlusServer.start();
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity demo = controller.get();
        // Setup alone calls getInstance with 1252 and then resume.
        assertEquals(Arrays.asList("getInstance:1252", "resume"), Downjoy.calls);
        assertEquals(4, demo.mLinearLayout.getChildCount());

        demo.mLogin.performClick();
        awaitToast("登录成功。");
        demo.mPay.performClick();
        awaitToast("未支付(103)");
        assertTrue(Downjoy.calls.contains("pay:6.0:100钻石:com.meiyugames.gc.100"));
        // The fourth child is the ticket button; awaitToast matches by prefix, so the ticket's
        // varying tail does not matter.
        demo.mLinearLayout.getChildAt(3).performClick();
        awaitToast("ST-1000-1-");  // the ticket
        demo.mLogout.performClick();
        awaitToast("登出成功。");

        controller.pause().stop().destroy();
        assertTrue(Downjoy.calls.containsAll(Arrays.asList("logout", "pause", "destroy")));
    }
}
