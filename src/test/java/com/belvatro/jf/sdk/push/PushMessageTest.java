/*
 * Checks that messages broadcast as SocketManage would hand them on become notifications, and that
 * tapping or clearing those notifications updates the SDK's stored counts, pages and click
 * records. Each test runs in a fresh process through PushHost.reset. Each instance uses its own id
 * prefix, so counts left in files by earlier tests don't add up. A message's style picks what
 * happens: tapping style 1 or 3 launches the app's activity, tapping style 2 opens its link,
 * tapping style 4 opens PushActivity, and style 5 opens PushActivity as soon as it arrives. The
 * last test runs a full round trip through local session and dispatch servers, from a pushed
 * message to the click report.
 */
package com.belvatro.jf.sdk.push;

import static com.belvatro.jf.sdk.push.PushHost.app;
import static com.belvatro.jf.sdk.push.PushHost.arrive;
import static com.belvatro.jf.sdk.push.PushHost.idle;
import static com.belvatro.jf.sdk.push.PushHost.notification;
import static com.belvatro.jf.sdk.push.PushHost.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.belvatro.jf.sdk.push.avenue.TlvMessage;
import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.network.SessionServerSecurityInfo;
import com.belvatro.jf.sdk.push.util.AndroidInfo;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.lannonor.AtlanStoryCH.AtlanStory;

import host.PushDispatchServer;
import host.PushSessionServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** a pushed message becomes a notification, its tap and the click report, its clearing. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final String pkg = app().getPackageName();
    private final String id = "m" + System.nanoTime(); // counts are kept in files per message id

    @Before
    @After
    public void newProcess() throws Exception {
        PushHost.reset();
    }

    private MessageModel msg(String suffix, String style, String pkgName, String url) {
        // The suffix goes into the id, the title and the text, so msg("a", ...) gives the title
        // "Newsa" that the assertions look for.
        return new MessageModel(id + suffix, "News" + suffix, "Text" + suffix, pkgName, style, "memo", url);
    }

    private Intent tap(MessageModel m) throws Exception {
        // Sends the notification's content PendingIntent as a tap would; idle lets the SDK's
        // receiver run, and the next started activity is what the tap opened, or null if it opened
        // nothing.
        notification(m).contentIntent.send();
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void messagesAreCountedPerMessageId() {
        MessageModel a = msg("a", "1", "", "");
        MessageModel b = msg("b", "2", "", "http://news.example/b");
        // a arrives twice and b once, so a's title carries count 2 and b's carries count 1, and
        // each is posted under its own notification id.
        arrive(a);
        arrive(a);
        arrive(b);
        Notification na = notification(a);
        assertEquals("Newsa (2条)", title(na));
        assertEquals("Texta", na.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, na.number);
        assertEquals("Newsb (1条)", title(notification(b)));
        assertNotEquals(PushFileUtil.getPushMsgNId(app(), a.getSaveKey()), PushFileUtil.getPushMsgNId(app(), b.getSaveKey()));
        // The arrival of a style 1 or style 2 message starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void styles4And5AreStoredAndStyle5OpensPushActivity() {
        MessageModel four = msg("4", "4", "", "http://news.example/4");
        MessageModel five = msg("5", "5", "", "http://news.example/5");
        arrive(four);
        // A style 4 page is stored on arrival without opening anything.
        assertNull(shadowOf(app()).getNextStartedActivity());
        arrive(five);
        // Pages are stored newest first, each serialized record followed by a tab and a newline:
        // five before four.
        assertEquals(five.serializ() + "\t\n" + four.serializ() + "\t\n", PushFileUtil.readUrlFile(pkg));
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(five.getMessageId(), ((MessageModel) open.getSerializableExtra("PUSH_MESSAGE")).getMessageId());
        // A page opened on arrival is not marked for deletion, unlike a tapped style 4 page later
        // in this file.
        assertFalse(open.getBooleanExtra("PUSH_NEED_DELETE", true));
        assertEquals("News5 (1条)", title(notification(five)));
    }

    @Test
    public void longChinesePageIsStoredWhole() {
        // 400 repeats of a two-character string give 800 characters of text, checking that a long
        // multi-byte page is written and read back without being cut.
        MessageModel page = new MessageModel(id, "新闻", "消息".repeat(400), "", "4", "memo", "http://news.example/c");
        arrive(page);
        assertEquals(page.serializ() + "\t\n", PushFileUtil.readUrlFile(pkg));
    }

    @Test
    public void unknownStyleOrMissingPackageShowsNothing() {
        // Style 6 falls outside the styles the SDK handles.
        arrive(msg("x", "6", "", "http://news.example/x"));
        arrive(msg("y", "4", "", "")); // a page without its link
        arrive(msg("z", "3", "com.example.missing", "")); // addressed to that package
        assertTrue(shadowOf(PushHost.nm()).getAllNotifications().isEmpty());
    }

    @Test
    public void tapRunsTheCommandOfEachStyleAndIsRecorded() throws Exception {
        MessageModel game = msg("1", "1", "", "");
        arrive(game);
        arrive(game);
        Intent launch = tap(game);
        assertEquals(AtlanStory.class.getName(), launch.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        // A tap resets the message's count to 0.
        assertEquals(0, PushFileUtil.getPushMsgCount(app(), game.getSaveKey()));
        // The tap stores a 14-digit click record under the message id.
        assertTrue(PreferenceInfo.getMsgsValue(PreferenceInfo.MSG_C_SETTING, game.getMessageId(), app()).matches("\\d{14}"));

        MessageModel link = msg("2", "2", "", "http://news.example/2");
        arrive(link);
        Intent view = tap(link);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/2", view.getDataString());

        MessageModel own = msg("3", "3", pkg, "");
        arrive(own);
        assertEquals(AtlanStory.class.getName(), tap(own).getComponent().getClassName());

        MessageModel page = msg("4", "4", "", "http://news.example/4");
        arrive(page);
        Intent open = tap(page);
        assertEquals(PushActivity.class.getName(), open.getComponent().getClassName());
        // A tapped page is marked for deletion.
        assertTrue(open.getBooleanExtra("PUSH_NEED_DELETE", false));
        // Four taps on four distinct ids leave four click records.
        assertEquals(4, PreferenceInfo.getAllMsgs(PreferenceInfo.MSG_C_SETTING, app()).size());
    }

    @Test
    public void tapOpensTheNewestMessageOfTheSameId() throws Exception {
        // Both messages share one id, so the tap must use the link from the later arrival.
        arrive(msg("", "2", "", "http://news.example/old"));
        MessageModel newer = msg("", "2", "", "http://news.example/new");
        arrive(newer);
        assertEquals("http://news.example/new", tap(newer).getDataString());
    }

    @Test
    public void clearResetsTheCountAndTheStoredPages() throws Exception {
        MessageModel page = msg("c", "4", "", "http://news.example/c");
        arrive(page);
        arrive(page);
        assertEquals("Newsc (2条)", title(notification(page)));
        // The delete intent fires as it does when the user clears the notification.
        notification(page).deleteIntent.send();
        idle();
        assertEquals(0, PushFileUtil.getPushMsgCount(app(), page.getSaveKey()));
        // Clearing also removes the stored pages, and the next arrival counts from 1 again.
        assertEquals("", PushFileUtil.readUrlFile(pkg));
        arrive(page);
        assertEquals("Newsc (1条)", title(notification(page)));
    }

    @Test
    public void clickReportSendsTheRecordsAndClearsThemWhenAccepted() throws Exception {
        // A local session server that knows app id 7100 with its key, at version v1.
        PushSessionServer server = new PushSessionServer(Collections.singletonMap(7100, "key"), "v1").start();
        try {
            // The dispatch server maps app 7100 to the session server's local port, and the saved
            // public key lets the SDK talk to that server.
            new PushDispatchServer().start().register(7100, "127.0.0.1:" + server.port());
            SessionServerSecurityInfo.saveRsaKey(app(), server.publicKey(), "v1");
            PushSdkApi.initialize(app(), 7100, "key");
            PushSdkApi.setUserInfo(app(), 1, "hero", null, null);
            idle();
            // The service has to run before the SDK connects; the wait ends once the server has
            // received exactly one message of the kind received(55605, 200) selects.
            PushHost.runStartedService();
            PushHost.await(() -> server.received(55605, 200).size() == 1, 20000);

            server.push(id, "Event", "Gems", 2, "http://news.example/e", "", "");
            // A model holding only the id finds the notification posted for the pushed message,
            // because notification() looks it up by the save key.
            MessageModel m = new MessageModel(id, "", "", "", "", "", "");
            PushHost.await(() -> notification(m) != null, 20000);
            tap(m);
            // Both records are read before the report clears them, so they can be compared with
            // what the server received.
            String received = PreferenceInfo.getMsgsValue(PreferenceInfo.MSG_R_SETTING, id, app());
            String clicked = PreferenceInfo.getMsgsValue(PreferenceInfo.MSG_C_SETTING, id, app());
            assertTrue(clicked.matches("\\d{14}"));

            Intent report = new Intent(Config.PUSH_ACTION_MSG_CLICKED); // as the report timer sends it
            report.putExtra(Config.PUSH_TARGET_PACKAGE, pkg);
            app().sendBroadcast(report);
            PushHost.await(() -> PreferenceInfo.getAllMsgs(PreferenceInfo.MSG_C_SETTING, app()).isEmpty()
                    && PreferenceInfo.getAllMsgs(PreferenceInfo.MSG_R_SETTING, app()).isEmpty(), 20000); // accepted: cleared
            // The report reaches the server as a TLV message carrying the app id, the device id,
            // and JSON maps from the message id to its display and click records.
            TlvMessage sent = server.received(55900, 3).get(0);
            assertEquals(7100, sent.getInt("appId"));
            assertEquals(AndroidInfo.getDeviceIdAndroidId(app()), sent.getString("deviceId"));
            assertEquals("{\"" + id + "\":\"" + received + "\"}", sent.getString("displayLog"));
            assertEquals("{\"" + id + "\":\"" + clicked + "\"}", sent.getString("clickLog"));
        } finally {
            // Clearing the service's socket and stopping the server end this test's connection
            // before the next test resets the process.
            if (PushService.socketManage != null) {
                PushService.socketManage.clear();
            }
            server.stop();
        }
    }
}
