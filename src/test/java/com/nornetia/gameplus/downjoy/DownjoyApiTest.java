/*
 * Tests DownjoyApi's login, logout, payment and lifecycle calls. Each test resets the Downjoy,
 * GamePlus and UnityPlayer statics, starts a fresh GamePlusServer, and initializes the API once on
 * a plain Activity. login and pay pass a callback that stores its arguments in result, and
 * awaitResult idles the main looper until they arrive. Error cases come from flipping static
 * switches (handshakeCode, mid, DOMAIN, loginError, paid), which are put back where later steps in
 * the same test depend on them.
 */
package com.nornetia.gameplus.downjoy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.unity3d.player.UnityPlayer;

import host.GamePlusServer;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** DownjoyApi against the Downjoy and GamePlus stand-ins and the GamePlus server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownjoyApiTest {
    private Activity act;
    private GamePlusServer server;
    /**
     * An AtomicReference, so a value set by a callback on another thread is visible to the polling
     * test thread.
     */
    private final AtomicReference<Object[]> result = new AtomicReference<Object[]>();

    @Before
    public void setUp() {
        reset();
        server = GamePlusServer.start();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The 1252 argument reappears as the getInstance:1252 entry in Downjoy.calls.
        DownjoyApi.my_initGame(act, "1000", "132", "1252", "1", "KEY");
    }

    /** Statics outlive a test: put the stand-ins back to their settings. */
    static void reset() {
        Downjoy.calls.clear();
        Downjoy.paid = false;
        Downjoy.loginError = null;
        Downjoy.mid = "10001";
        GamePlus.handshakeCode = "0";
        Config.DOMAIN = "http://gameplus.example";
        UnityPlayer.messages.clear();
        // initFlag is private and static, so it is reset through ReflectionHelpers before setUp's
        // my_initGame runs.
        ReflectionHelpers.setStaticField(DownjoyApi.class, "initFlag", false);  // as after my_exit
    }

    /** Idles the main looper (at least once) until the condition holds (at most 10 s). */
    static void await(Callable<Boolean> done) throws Exception {
        // 1000 rounds of 10 ms at most; the final assertTrue calls the condition once more so a
        // failure reports timed out.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Waits until the latest toast starts with text. */
    static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                // Prefix match, so callers can wait for toasts whose tail varies, such as a
                // ticket.
                return toast != null && toast.startsWith(text);
            }
        });
    }

    private Object[] login() throws Exception {
        // Cleared first so awaitResult waits for this call's callback and not an earlier one.
        result.set(null);
        DownjoyApi.my_loginView(act, new LoginCallback() {
            public void callback(int code, String msg, Map<String, String> data) {
                result.set(new Object[] {code, msg, data});
            }
        });
        return awaitResult();
    }

    private Object[] pay(String order, String product) throws Exception {
        result.set(null);
        DownjoyApi.my_payInGame(act, order, "1", product, "ext", new PayCallback() {
            public void callback(int code, String msg, Map<String, String> data) {
                result.set(new Object[] {code, msg, data});
            }
        });
        return awaitResult();
    }

    private Object[] awaitResult() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }

    @Test
    public void loginGoesThroughHandshakeAndServer() throws Exception {
        Object[] r = login();
        assertEquals(0, r[0]);
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) r[2];
        assertEquals("DJ10001", data.get("userid"));
        assertEquals("", data.get("phone"));
        // The userid is DJ followed by Downjoy.mid, here DJ10001, and the ticket is 32 uppercase
        // hex digits that is also stored under gl_ticket.
        assertTrue(data.get("ticket").matches("[0-9A-F]{32}"));
        assertEquals(data.get("ticket"), SharedPreferencesUtil.getSharedPreferencesValue(act, "gl_ticket", null));
        assertEquals("G22", GamePlus.marketCode);
        // Login sets marketCode G22 and adds only login to Downjoy.calls after setUp's
        // getInstance.
        assertEquals(Arrays.asList("getInstance:1252", "login"), Downjoy.calls);
    }

    @Test
    public void loginErrorPaths() throws Exception {
        // A handshake code of -1 makes login fail with code -1 and a timeout message that is also
        // shown as a toast; it goes back to 0 so the next cases reach the server.
        GamePlus.handshakeCode = "-1";
        assertEquals(Arrays.asList(-1, "网络超时，请稍候再试。"), Arrays.asList(login()).subList(0, 2));
        awaitToast("网络超时，请稍候再试。");
        GamePlus.handshakeCode = "0";

        Downjoy.mid = "";  // the server answers its error
        assertEquals(Arrays.asList(-1, "参数错误"), Arrays.asList(login()).subList(0, 2));
        awaitToast("参数错误");
        Downjoy.mid = "10001";

        Config.DOMAIN = "http://127.0.0.1:1";  // nothing listens
        assertEquals(-1, login()[0]);
        awaitToast("网络超时，请稍候再试。");

        // DownjoyError code 100 maps to -100, while code 7 gives -1 with the message and (7)
        // appended.
        Downjoy.loginError = new DownjoyError(100, "cancel");
        assertEquals(Arrays.asList(-100, "登录取消"), Arrays.asList(login()).subList(0, 2));
        Downjoy.loginError = new DownjoyError(7, "失败");
        assertEquals(Arrays.asList(-1, "失败(7)"), Arrays.asList(login()).subList(0, 2));
    }

    @Test
    public void logoutEndsBothSessions() throws Exception {
        login();
        result.set(null);
        DownjoyApi.my_logout(act, new com.nornetia.gameplus.callback.LogoutCallback() {
            public void callback(int code, String msg, Map<String, String> data) {
                result.set(new Object[] {code, msg, data});
            }
        });
        // gl_userid is awaited separately rather than checked once, because it may become empty
        // only after the callback has run.
        assertEquals(0, awaitResult()[0]);
        assertTrue(Downjoy.calls.contains("logout"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "".equals(SharedPreferencesUtil.getSharedPreferencesValue(act, "gl_userid", null));
            }
        });
    }

    @Test
    public void payIsUnpaidUntilBothSidesArePaid() throws Exception {
        login();
        Object[] r = pay("o-1", "p0001");
        // With neither side paid the result is -1 with a message ending in (103); the data still
        // carries the userid, and the server has recorded the order.
        assertEquals(Arrays.asList(-1, "未支付(103)"), Arrays.asList(r).subList(0, 2));
        assertEquals("DJ10001", ((Map<?, ?>) r[2]).get("userid"));
        // Downjoy.pay gets price 6.0, the product name and the game order id, and the server order
        // ties the game order to the userid and product.
        assertTrue(Downjoy.calls.contains("pay:6.0:100钻石:o-1"));
        GamePlusServer.Order order = server.orders.values().iterator().next();
        assertEquals(Arrays.asList("o-1", "DJ10001", "p0001"), Arrays.asList(order.gameOrder, order.userId, order.productId));

        Downjoy.paid = true;  // Downjoy says paid, the server does not yet
        // Downjoy paid but the server order unpaid gives -3.
        assertEquals(Arrays.asList(-3, "支付暂未成功。"), Arrays.asList(pay("o-2", "p0001")).subList(0, 2));
        // o-3 is marked paid on the server before the pay call, so both sides agree and the result
        // is 0, with orderid o-3 in the data.
        server.markPaid("o-3");
        Object[] paid = pay("o-3", "p0001");
        assertEquals(Arrays.asList(0, "支付成功。"), Arrays.asList(paid).subList(0, 2));
        awaitToast("支付成功。");
        assertEquals("o-3", ((Map<?, ?>) paid[2]).get("orderid"));
    }

    @Test
    public void payErrorPaths() throws Exception {
        login();
        // An unknown product fails with the server's error message, which is also shown as a
        // toast.
        assertEquals(Arrays.asList(-1, "商品不存在"), Arrays.asList(pay("o-4", "p9")).subList(0, 2));
        awaitToast("商品不存在");
        server.product("p0002", "bad", "x");  // money the client cannot read
        // A price that cannot be read turns into the generic payment failure message.
        assertEquals(Arrays.asList(-1, "支付失败，请稍候再试。"), Arrays.asList(pay("o-5", "p0002")).subList(0, 2));
    }

    @Test
    public void lifecycleReachesDownjoy() {
        DownjoyApi.my_pause(act);
        DownjoyApi.my_resume(act);
        DownjoyApi.my_showDownjoyIconAfterLogined(true);
        DownjoyApi.my_exit();
        // Each lifecycle call adds exactly one entry, in call order, and my_exit shows up as
        // destroy.
        assertEquals(Arrays.asList("getInstance:1252", "pause", "resume", "showIcon:true", "destroy"), Downjoy.calls);
    }
}
