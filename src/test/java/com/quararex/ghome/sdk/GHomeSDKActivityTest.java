/*
 * Drives GHomeSDKActivity through its buttons and checks the toast each one shows, along with the
 * static GamePlus fields the buttons change. A click resets ShadowToast, then idles the main
 * looper for up to 500 rounds of 10 ms until a toast with the expected prefix appears. The steps
 * run in one order: init, a ticket request before login, login, pay, ticket, logout, float icon
 * show and hide, then pause.
 */
package com.quararex.ghome.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The GHome demo screen, from each button to its toast. */
@RunWith(RobolectricTestRunner.class)
public class GHomeSDKActivityTest {
	private GHomeSDKActivity screen;

	/** Clicks the button, then idles until a toast starting with the text has shown (toasts may come from another thread). */
	private String click(Button button, String toastStart) throws InterruptedException {
		// Resetting first stops a toast from an earlier click from passing the prefix check.
		ShadowToast.reset();
		button.performClick();
		return awaitToast(toastStart);
	}

	private static String awaitToast(String toastStart) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String text = ShadowToast.getTextOfLatestToast();
			if (text != null && text.startsWith(toastStart)) {
				return text;
			}
			Thread.sleep(10);
		}
		// The failure message includes the last toast text seen, to show what appeared instead.
		throw new AssertionError("no toast " + toastStart + " (last: " + ShadowToast.getTextOfLatestToast() + ")");
	}

	@Test
	public void eachButtonMakesItsCallAndShowsItsToast() throws Exception {
		// GamePlus fields are static and may carry over from other tests, so paid is cleared
		// before the pay step.
		GamePlus.paid = false;
		ActivityController<GHomeSDKActivity> controller = Robolectric.buildActivity(GHomeSDKActivity.class);
		// A fresh GHome: the init toast is the message with the code in parentheses
		GHome.getInstance().destroy(controller.get());
		// Idling lets the work posted by destroy finish before the toast reset, so no leftover
		// toast is counted.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowToast.reset();
		screen = controller.setup().get();
		assertEquals("初始化完成(0)", awaitToast("初始化完成"));
		assertTrue(GamePlus.releaseEnvironment);
		assertTrue("resumed with the screen", GamePlus.resumed);

		// A ticket request before login is refused.
		assertEquals("请先登录。", click(screen.mGetTicket, "请先登录。"));
		click(screen.mLogin, "登录成功，可以开始支付。");
		assertEquals(GamePlus.standInUserId, SharedPreferencesUtil.getSharedPreferencesValue(screen, "gl_userid", ""));
		click(screen.mPay, "支付暂未成功。");
		String ticket = click(screen.mGetTicket, "ticket=");
		assertTrue(ticket, ticket.startsWith("ticket=ST-1000-1-"));
		click(screen.mLogout, "注销成功。");
		// Logout empties the stored ticket. The default "?" tells an empty value apart from a
		// missing one.
		assertEquals("", SharedPreferencesUtil.getSharedPreferencesValue(screen, "gl_ticket", "?"));

		screen.mShow.performClick();
		assertTrue(GamePlus.floatIconShown);
		// Show uses alignment 0.
		assertEquals(0, GamePlus.floatIconAlign);
		screen.mHide.performClick();
		assertFalse(GamePlus.floatIconShown);

		controller.pause();
		assertFalse(GamePlus.resumed);
	}
}
