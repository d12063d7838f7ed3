/*
 * Calls SndaManager's static entry points the way the native engine would, and reads each reply
 * from ShadowAtlanStory, which records the last arguments for each native callback name. setUp
 * builds AtlanStory, destroys SndaManager and GHome state, and resets GamePlus fields to a known
 * configuration, because these statics survive between tests; it then clears the recorded calls.
 * Most tests call initialize first and then login where needed, and use await because a reply may
 * be recorded only after the main looper runs. Where a test checks GamePlus's printed trace,
 * System.out is captured, and tearDown restores it.
 */
package com.lannonor.AtlanStoryCH.Snda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lannonor.AtlanStoryCH.AtlanStory;
import com.lannonor.AtlanStoryCH.ShadowAtlanStory;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.quararex.ghome.sdk.GHome;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The test plays the engine: it calls SndaManager's statics and reads what the engine stand-in got. */
@RunWith(RobolectricTestRunner.class)
public class SndaManagerTest {
	/**
	 * Baseline config: flags off, orientation 1, gapp_enable 1 and an empty smsCenter; the first
	 * test swaps in different values to see each one applied.
	 */
	private static final String CONFIG = "{\"log_enable\":0,\"full_screen\":0,\"orientation\":1,\"guest_enable\":0,\"smsCenter\":\"\",\"gapp_enable\":1}";
	private AtlanStory game;
	/**
	 * Kept so tearDown can put System.out back after capturePrinted replaced it.
	 */
	private final PrintStream stdout = System.out;
	private ByteArrayOutputStream printed;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(AtlanStory.class).setup().get();
		// Statics outlive a test: leave SndaManager and GHome uninitialized, GamePlus at its settings.
		SndaManager.Snda_Destroy();
		GHome.getInstance().destroy(game);
		GamePlus.appConfiguration = CONFIG;
		GamePlus.paid = false;
		GamePlus.setLogEnabled(false);
		GamePlus.resumed = GamePlus.floatIconShown = false;
		GamePlus.areaId = null;
		// Idling runs any work the destroy calls posted, and the clear below drops whatever
		// replies that work recorded, so each test starts with no calls.
		idle();
		ShadowAtlanStory.clear();
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the engine stand-in has received the named call. */
	private static Object[] await(String name) throws InterruptedException {
		// At most 500 rounds of idle plus a 10 ms sleep, about five seconds, before the
		// assertNotNull below fails.
		for (int i = 0; i < 500 && ShadowAtlanStory.last(name) == null; i++) {
			idle();
			Thread.sleep(10);
		}
		Object[] args = ShadowAtlanStory.last(name);
		assertNotNull(name + " not received", args);
		return args;
	}

	private void initialize() throws InterruptedException {
		// Code 0 means init succeeded; clearing afterwards keeps that reply from satisfying a
		// later await.
		SndaManager.Snda_Initialize("1000");
		assertEquals(0, await("nativeRecvSndaInitialize")[0]);
		ShadowAtlanStory.clear();
	}

	private void login() throws InterruptedException {
		SndaManager.Snda_Login();
		assertEquals(0, await("nativeRecvSndaLogin")[0]);
	}

	private void capturePrinted() {
		printed = new ByteArrayOutputStream();
		// Autoflush is on, so printed text reaches the buffer as soon as println runs.
		System.setOut(new PrintStream(printed, true));
	}

	@Test
	public void initializeAppliesTheConfigAndABadConfigFailsUntilTriedAgain() throws Exception {
		GamePlus.appConfiguration = "not json";
		SndaManager.Snda_Initialize("1000");
		// A config that is not JSON makes init fail with code -10869610, and the same message is
		// also shown as a toast.
		assertArrayEquals(new Object[] { -10869610, "初始化失败，请稍候再试。" }, await("nativeRecvSndaInitialize"));
		assertEquals("初始化失败，请稍候再试。", ShadowToast.getTextOfLatestToast());
		// After the failed init, login must record no reply at all; idling first makes sure a
		// posted reply would have been recorded.
		SndaManager.Snda_Login();
		idle();
		assertNull("not initialized: login ignored", ShadowAtlanStory.last("nativeRecvSndaLogin"));

		ShadowAtlanStory.clear();
		GamePlus.appConfiguration = "{\"log_enable\":1,\"full_screen\":1,\"orientation\":2,\"guest_enable\":1,"
				+ "\"smsCenter\":\"10658000\",\"gapp_enable\":0}";
		// Retrying with valid JSON succeeds, so the failure left nothing that blocks a second
		// init; each JSON field is then checked on the GamePlus or Assembly value it sets, and
		// full_screen and orientation show only at login.
		SndaManager.Snda_Initialize("1000");
		assertArrayEquals(new Object[] { 0, "初始化完成" }, await("nativeRecvSndaInitialize"));
		assertEquals("1000", GamePlus.gameId);
		assertTrue(Assembly.showDebugLog);
		assertTrue(GamePlus.guestSubLoginEnable);
		assertEquals("10658000", GamePlus.smsCenter);
		assertEquals(0, Assembly.showGAPPEnable);
		login();
		assertTrue("full screen asked", GamePlus.loginFullScreen);
		assertTrue("portrait asked", GamePlus.loginPortrait);
		// showGAPPEnable is static and setUp does not reset it, so the test puts it back to 1.
		Assembly.showGAPPEnable = 1;
	}

	@Test
	public void loginSendsTicketThenUserid() throws Exception {
		initialize();
		SndaManager.Snda_Login();
		Object[] got = await("nativeRecvSndaLogin");
		// The ticket in the reply must be the one stored under gl_ticket, followed by
		// GamePlus.standInUserId as the userid.
		String ticket = SharedPreferencesUtil.getSharedPreferencesValue(game, "gl_ticket", "");
		assertFalse(ticket.isEmpty());
		assertArrayEquals(new Object[] { 0, "登录成功", ticket, GamePlus.standInUserId }, got);
	}

	@Test
	public void logoutReachesTheEngineAndEndsTheLogin() throws Exception {
		initialize();
		login();
		SndaManager.Snda_Logout();
		assertArrayEquals(new Object[] { 0, "" }, await("nativeRecvSndaLogout"));
		// Logout stores an empty gl_userid; the default "?" would come back if the key were
		// removed instead.
		assertEquals("", SharedPreferencesUtil.getSharedPreferencesValue(game, "gl_userid", "?"));
		// A ticket request after logout answers CODE_NOT_LOGGED_IN, showing the login really
		// ended.
		SndaManager.Snda_GetTicket("2001", "3");
		assertEquals(GamePlus.CODE_NOT_LOGGED_IN, await("nativeRecvSndaGetTicket")[0]);
	}

	@Test
	public void paymentReordersTheIdsAndComesBackUnpaid() throws Exception {
		initialize();
		login();
		GamePlus.setLogEnabled(true);
		capturePrinted();
		// The arguments go in as productId, areaId, orderId, extend; the printed trace shows
		// GHome.pay got them as orderId, areaId, productId, extend.
		SndaManager.Snda_Payment("p0001", "2", "order-9", "ext");
		assertArrayEquals(new Object[] { GamePlus.CODE_UNPAID, "支付暂未成功。" }, await("nativeRecvSndaPay"));
		assertTrue(printed.toString().contains("GHome.pay() ->orderId=order-9 areaId=2 productId=p0001 extend=ext"));

		ShadowAtlanStory.clear();
		GamePlus.paid = true; // test only: the stand-in never pays by itself
		SndaManager.Snda_Payment("p0001", "2", "order-10", "");
		// With paid set, the same kind of call reports code 0.
		assertArrayEquals(new Object[] { 0, "支付成功。" }, await("nativeRecvSndaPay"));
	}

	@Test
	public void getTicketIsForTheAccountAppAndAreaAndFailsBeforeLogin() throws Exception {
		initialize();
		// Before login the reply is CODE_NOT_LOGGED_IN with an empty ticket.
		SndaManager.Snda_GetTicket("2001", "3");
		assertArrayEquals(new Object[] { GamePlus.CODE_NOT_LOGGED_IN, "请先登录。", "" }, await("nativeRecvSndaGetTicket"));

		login();
		ShadowAtlanStory.clear();
		SndaManager.Snda_GetTicket("2001", "3");
		Object[] got = await("nativeRecvSndaGetTicket");
		assertEquals(0, got[0]);
		String area3 = (String) got[2];
		// A ticket starts with ST-, the app id and the area id; for app 2001 and area 3 that is
		// ST-2001-3-, 10 characters.
		assertTrue(area3, area3.startsWith("ST-2001-3-"));
		ShadowAtlanStory.clear();
		SndaManager.Snda_GetTicket("2001", "4");
		String area4 = (String) await("nativeRecvSndaGetTicket")[2];
		assertTrue(area4.startsWith("ST-2001-4-"));
		// substring(10) skips that prefix, which is 10 characters for both areas, so the remaining
		// parts must differ between area 3 and area 4.
		assertFalse(area3.substring(10).equals(area4.substring(10)));
	}

	@Test
	public void loginAreaReachesGamePlus() throws Exception {
		initialize();
		SndaManager.Snda_LoginArea("7");
		// LoginArea sends no engine reply; its effect shows only in GamePlus.areaId.
		assertEquals("7", GamePlus.areaId);
	}

	@Test
	public void productConfigurationJsonReachesTheEngine() throws Exception {
		initialize();
		GamePlus.productConfiguration = "[{\"productId\":\"p0002\",\"price\":\"6.00\"}]";
		SndaManager.Snda_GetProductConfiguration();
		// The configuration JSON is passed through unchanged as the third argument, with code 0
		// and an empty message; the area configuration below works the same way.
		assertArrayEquals(new Object[] { 0, "", GamePlus.productConfiguration }, await("nativeRecvSndaGetProductConfiguration"));
	}

	@Test
	public void areaConfigurationJsonReachesTheEngine() throws Exception {
		initialize();
		GamePlus.areaConfiguration = "[{\"areaId\":\"9\",\"name\":\"North\"}]";
		SndaManager.Snda_GetAreaConfiguration();
		assertArrayEquals(new Object[] { 0, "", GamePlus.areaConfiguration }, await("nativeRecvSndaGetAreaConfiguration"));
	}

	@Test
	public void resumePauseAndDestroyIgnoresLaterCallsUntilInitialize() throws Exception {
		initialize();
		SndaManager.Snda_Resume();
		assertTrue(GamePlus.resumed);
		SndaManager.Snda_Pause();
		assertFalse(GamePlus.resumed);

		// Destroy returns SndaManager to the uninitialized state, so Resume and Login afterwards
		// leave no trace.
		SndaManager.Snda_Destroy();
		idle();
		SndaManager.Snda_Resume();
		SndaManager.Snda_Login();
		idle();
		assertFalse("ignored after destroy", GamePlus.resumed);
		assertNull(ShadowAtlanStory.last("nativeRecvSndaLogin"));

		// GHome fetched the config again: a fresh init, not the "already initialized" answer
		SndaManager.Snda_Initialize("1000");
		assertArrayEquals(new Object[] { 0, "初始化完成" }, await("nativeRecvSndaInitialize"));
		login();
	}

	@Test
	public void showFloatIconAtAlign7() throws Exception {
		initialize();
		// The shown icon is placed with align 7, and hiding it clears floatIconShown.
		SndaManager.Snda_ShowFloatIcon(true);
		assertTrue(GamePlus.floatIconShown);
		assertEquals(7, GamePlus.floatIconAlign);
		SndaManager.Snda_ShowFloatIcon(false);
		assertFalse(GamePlus.floatIconShown);
	}

	@Test
	public void doExtendCommands() throws Exception {
		initialize();
		GamePlus.setLogEnabled(true);
		capturePrinted();
		// LoginData becomes doExtend command 1003 with JSON params holding the role name and
		// ucAction loginGameRole, and Pause becomes 1004 with null params; neither sends anything
		// back to the engine, which the isEmpty check confirms.
		SndaManager.Snda_DoExtend_LoginData("r1", "Hero", "10", 3, "Zone");
		SndaManager.Snda_DoExtend_Pause();
		idle();
		String log = printed.toString();
		assertTrue(log, log.contains("GHome.doExtend() ->command=1003"));
		assertTrue(log, log.contains("\"roleName\":\"Hero\""));
		assertTrue(log, log.contains("ucAction=loginGameRole"));
		assertTrue(log, log.contains("GHome.doExtend() ->command=1004 params=null"));
		assertTrue(ShadowAtlanStory.calls.isEmpty());

		SndaManager.Snda_DoExtend_Exit();
		// Exit answers code 1 with a message and an empty third value.
		assertArrayEquals(new Object[] { 1, "当前渠道不支持该操作。", "" }, await("nativeRecvSndaDoExtendExit"));

		// 1006, which only GHome handles: the market code, or -10869612 without params
		final Object[][] answer = new Object[1][];
		// The callback stores its arguments in a one-element array because an anonymous class can
		// only capture final locals.
		IGHomeApi.Callback keep = new IGHomeApi.Callback() {
			@Override
			public void callback(int code, String message, Map<String, String> data) {
				answer[0] = new Object[] { code, message, data };
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("marketCode", "B7");
		// Called straight on GHome; answer is read right after the call, so the callback has
		// already run by then.
		GHome.getInstance().doExtend(game, 1006, params, keep);
		assertEquals(0, answer[0][0]);
		// The reply data echoes the command as the string doExtendRequestCommand, and the market
		// code lands in GamePlus.marketCode.
		assertEquals("1006", ((Map<?, ?>) answer[0][2]).get("doExtendRequestCommand"));
		assertEquals("B7", GamePlus.marketCode);
		GHome.getInstance().doExtend(game, 1006, null, keep);
		// Null params give -10869612 with an empty map rather than null.
		assertArrayEquals(new Object[] { -10869612, "参数错误。", new HashMap<String, String>() }, answer[0]);
	}

	@Test
	public void networkStatusNoneWifiMobile() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		int[][] cases = { { 0, 0, 0 }, { 1, 1, 1 }, { 0, 1, 2 } }; // wifi available, mobile available, expected
		for (int[] c : cases) {
			// Each case sets both network types before checking, so nothing carries over from the
			// previous case: neither available gives 0, both give 1, and mobile alone gives 2.
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, c[0] == 1));
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, c[1] == 1));
			SndaManager.Snda_CheckNetworkStatus();
			// No await: the status reply is already recorded when the call returns.
			assertArrayEquals(new Object[] { c[2] }, ShadowAtlanStory.last("nativeRecvSndaCheckNetworkStatus"));
		}
	}

	private static NetworkInfo network(int type, boolean available) {
		// The detailed state and the available and connected flags all follow the one boolean, so
		// any of them reports the same state.
		return ShadowNetworkInfo.newInstance(available ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, available, available);
	}

	@Test
	public void everyCallBeforeInitializeIsIgnored() throws Exception {
		// Nothing is initialized here because setUp destroyed SndaManager.
		SndaManager.Snda_Login();
		SndaManager.Snda_Logout();
		SndaManager.Snda_Payment("p0001", "1", "o1", "");
		SndaManager.Snda_GetTicket("1000", "1");
		SndaManager.Snda_LoginArea("s13");
		SndaManager.Snda_GetProductConfiguration();
		SndaManager.Snda_GetAreaConfiguration();
		SndaManager.Snda_Resume();
		SndaManager.Snda_ShowFloatIcon(true);
		SndaManager.Snda_DoExtend_LoginData("r", "n", "1", 1, "z");
		SndaManager.Snda_DoExtend_Pause();
		SndaManager.Snda_DoExtend_Exit();
		SndaManager.Snda_Destroy();
		// The sleep and idle give any posted or background work time to run before checking that
		// none of it reached the engine or GamePlus.
		Thread.sleep(100);
		idle();
		assertTrue(ShadowAtlanStory.calls.isEmpty());
		assertNull(GamePlus.areaId);
		assertFalse(GamePlus.resumed || GamePlus.floatIconShown);
	}

	@Test
	public void updateErrorReachesTheEngineAsResult6() {
		// The update callback is a static field and reports even though setUp left SndaManager
		// uninitialized; an error becomes update result 6 for the engine.
		SndaManager.m_SndaUpdateCallback.onError("更新文件验证MD5时读文件出错");
		assertArrayEquals(new Object[] { 6 }, ShadowAtlanStory.last("nativeRecvSndaUpdateResult"));
	}
}
