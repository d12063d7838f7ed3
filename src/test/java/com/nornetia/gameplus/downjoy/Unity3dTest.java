/*
 * Checks that the Unity3d entry points deliver their results to UnityPlayer.messages, each message
 * a receiver, method and JSON text, while a local GamePlusServer answers the calls. The helper
 * next waits until the message list reaches a given count and then reads the last of those
 * messages. The main test must therefore make its calls in a fixed order: login, ticket, pay,
 * logout, then a second ticket request. Two smaller tests call Unity3dWrapper's JSON builders
 * directly to check how they escape text.
 */
package com.nornetia.gameplus.downjoy;

import static com.nornetia.gameplus.downjoy.DownjoyApiTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.downjoy.Downjoy;
import com.unity3d.player.UnityPlayer;

import host.GamePlusServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Unity host's calls reach the UnitySendMessage stand-in as Unity3dWrapper's JSON. */
@RunWith(RobolectricTestRunner.class)
public class Unity3dTest {

    /** Waits for the next message to the Unity receiver "Game"; returns its JSON after checking the method. */
    private static JSONObject next(final int count, String method) throws Exception {
        // await is DownjoyApiTest's polling helper. Waiting on the list size lets a callback
        // arrive after the call that caused it has returned.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return UnityPlayer.messages.size() >= count;
            }
        });
        // count is 1-based, so message number count sits at index count - 1. Callers pass the
        // running total of callbacks expected so far.
        String[] m = UnityPlayer.messages.get(count - 1);
        assertEquals("Game", m[0]);
        assertEquals(method, m[1]);
        return new JSONObject(m[2]);
    }

    @Test
    public void callsReachUnityAsJson() throws Exception {
        // The counts 1 to 5 passed to next below only hold if the message list starts empty for
        // this test.
        DownjoyApiTest.reset();
        GamePlusServer.start();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Unity3d.init(act, "1000", "132", "1252", "1", "KEY");
        Unity3d.login(act, "Game");
        JSONObject login = next(1, "GLLoginCallback");
        assertEquals(0, login.getInt("code"));
        assertEquals("DJ10001", login.getJSONObject("data").getString("userid"));

        Unity3d.getTicket(act, "Game", "1000", "1");
        assertTrue(next(2, "GLGetTicketCallback").getJSONObject("data").getString("ticket").startsWith("ST-1000-1-"));

        // The order id holds a quote and a slash, so the pay callback shows whether both come back
        // unchanged after the JSON round trip.
        Unity3d.pay(act, "Game", "o\"1/2", "1", "p0001", "e");
        JSONObject pay = next(3, "GLPayCallback");
        // The payment does not complete in this run, so the code is -1 and the message carries a
        // status number in parentheses.
        assertEquals(-1, pay.getInt("code"));
        assertEquals("未支付(103)", pay.getString("message"));
        assertEquals("o\"1/2", pay.getJSONObject("data").getString("orderid"));
        assertEquals("p0001", pay.getJSONObject("data").getString("productid"));

        Unity3d.logout(act, "Game");
        // Logout's data is an empty string, not an object. Comparing the whole serialized text
        // also pins the field order as it was parsed.
        assertEquals("{\"code\":0,\"message\":\"\",\"data\":\"\"}", next(4, "GLLogoutCallback").toString());
        // A ticket request after logout is expected to fail, with a non-zero code and empty data.
        Unity3d.getTicket(act, "Game", "1000", "1");
        JSONObject noTicket = next(5, "GLGetTicketCallback");
        assertTrue(noTicket.getInt("code") != 0);
        assertEquals("", noTicket.getString("data"));

        Unity3d.pause(act);
        Unity3d.resume(act);
        Unity3d.destroy();
        // These three calls are checked only through Downjoy.calls. containsAll ignores both their
        // order and any other recorded calls.
        assertTrue(Downjoy.calls.containsAll(java.util.Arrays.asList("pause", "resume", "destroy")));
    }

    // The login's phone reaches Unity as given: escaped once, by the JSON it travels in.
    @Test
    public void loginPhoneIsEscapedOnce() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", "DJ10001");
        map.put("phone", "+86/138\"1");
        // The phone holds a slash and a quote. Reading it back with JSONObject must give the raw
        // value; a second layer of escaping would leave extra backslashes in it.
        assertEquals("+86/138\"1", new JSONObject(Unity3dWrapper.getLoginCallbackToJson(0, "", map))
                .getJSONObject("data").getString("phone"));
    }

    @Test
    public void string2JsonEscapesQuotesSlashesAndControls() {
        // null gives an empty string rather than an exception.
        assertEquals("", Unity3dWrapper.string2Json(null));
        // The quote, backslash, slash and the five control characters each get a backslash escape.
        // For example, the input's \n becomes the two characters \ and n, while the letters pass
        // through unchanged.
        assertEquals("a\\\"b\\\\c\\/d\\b\\f\\n\\r\\te", Unity3dWrapper.string2Json("a\"b\\c/d\b\f\n\r\te"));
    }
}
