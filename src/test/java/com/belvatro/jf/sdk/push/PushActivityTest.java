/*
 * Robolectric tests for PushActivity. Three pages are stored through PushHost.arrive before each
 * test. A test opens the activity through the same intent a page's notification carries, then
 * checks the page counter, title, loaded link, arrows, the methods exposed to JavaScript, how
 * links are routed, thread handling and closing. PushHost.reset runs before and after each test,
 * so stored pages and notifications don't carry over between tests.
 */
package com.belvatro.jf.sdk.push;

import static com.belvatro.jf.sdk.push.PushHost.app;
import static com.belvatro.jf.sdk.push.PushHost.arrive;
import static com.belvatro.jf.sdk.push.PushHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.util.ToastUtil;
import com.lannonor.AtlanStoryCH.AtlanStory;
import com.lannonor.AtlanStoryCH.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** PushActivity: the stored pages, the arrows, the JS interface, finishing. */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {
    /**
     * nanoTime makes the message ids unique per test instance, so save keys and notification ids
     * can't match pages from another test.
     */
    private final String id = "p" + System.nanoTime();
    private MessageModel[] pages = new MessageModel[3];
    private PushActivity activity;

    @Before
    public void threePagesArrived() throws Exception {
        PushHost.reset();
        // The link of page i ends in n=i, which is how the URL assertions tell the pages apart.
        for (int i = 0; i < 3; i++) { // links with a query: a page is removed as plain text
            pages[i] = new MessageModel(id + i, "Page" + i, "Text" + i, "", "4", "", "http://news.example/page?n=" + i);
            arrive(pages[i]); // stored newest first: 2, 1, 0
        }
    }

    @After
    public void newProcess() throws Exception {
        PushHost.reset();
    }

    /** Opens the activity as a tap on the page's notification does. */
    private void open(MessageModel m) throws Exception {
        // Sending the notification's PendingIntent starts the activity the way a tap does; idle
        // runs the queued work so the start is recorded.
        PushHost.notification(m).contentIntent.send();
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // setup() drives create, start and resume; the second idle lets posted work load the page.
        activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private ShadowWebView web() {
        return shadowOf((WebView) activity.findViewById(R.id.gl_push_webview));
    }

    @Test
    public void showsThePagesAndMovesWithTheArrows() throws Exception {
        open(pages[1]);
        // Trace: stored order is 2, 1, 0, so pages[1] is at position 2 of 3; the title is the app
        // name followed by the count.
        assertEquals("2/3", text(R.id.gl_push_pages));
        assertEquals("AtlanStory (3条)", text(R.id.gl_push_title));
        assertEquals("http://news.example/page?n=1", web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.gl_btn_left));
        assertEquals(View.VISIBLE, visibility(R.id.gl_btn_right));

        // Right moves to the next stored page, pages[0], the last, so the right arrow is hidden
        // there.
        activity.findViewById(R.id.gl_btn_right).performClick();
        idle();
        assertEquals("3/3", text(R.id.gl_push_pages));
        assertEquals("http://news.example/page?n=0", web().getLastLoadedUrl());
        assertEquals(View.INVISIBLE, visibility(R.id.gl_btn_right));

        // Two left clicks go from 3 to 1, showing pages[2], and the left arrow is hidden at the
        // first page.
        activity.findViewById(R.id.gl_btn_left).performClick();
        activity.findViewById(R.id.gl_btn_left).performClick();
        idle();
        assertEquals("1/3", text(R.id.gl_push_pages));
        assertEquals("http://news.example/page?n=2", web().getLastLoadedUrl());
        assertEquals(View.INVISIBLE, visibility(R.id.gl_btn_left));
        assertEquals(View.VISIBLE, visibility(R.id.gl_btn_right));
    }

    @Test
    public void javascriptInterface() throws Exception {
        open(pages[0]);
        // The activity itself is the JavaScript object, under the name "gameplus".
        assertSame(activity, web().getJavascriptInterface("gameplus"));

        activity.alert("hello");
        // The toast shows up asynchronously, so this polls for up to five seconds instead of
        // checking once.
        PushHost.await(() -> "hello".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // openBrowser fires an ACTION_VIEW intent carrying the URL.
        activity.openBrowser("http://news.example/more");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/more", view.getDataString());

        // Checked against this app's own package, which is installed, and a package name that
        // isn't.
        assertTrue(activity.isInstalled(app().getPackageName()));
        assertFalse(activity.isInstalled("com.example.missing"));

        // Without setCanGoBack the goBack call would not reach the WebView, and the count would
        // stay 0.
        web().setCanGoBack(true);
        activity.goBack();
        assertEquals(1, web().getGoBackInvocations());

        // With null, the app's launcher activity, AtlanStory, is started.
        activity.openApp(null); // the app itself, then the window closes
        assertEquals(AtlanStory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowser() throws Exception {
        open(pages[1]);
        WebView view = (WebView) activity.findViewById(R.id.gl_push_webview);
        // A link on the page's own host loads inside the WebView.
        web().getWebViewClient().shouldOverrideUrlLoading(view, "http://news.example/next");
        assertEquals("http://news.example/next", web().getLastLoadedUrl());
        // A link to another host starts an activity with the URL as data instead of loading it.
        web().getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/");
        assertEquals("http://news.example/next", web().getLastLoadedUrl()); // not in the view with the interface
        assertEquals("http://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void goBackFromTheBridgeThreadRunsOnTheUiThread() throws Exception {
        open(pages[0]);
        web().setCanGoBack(true);
        // Calls goBack from a thread other than the main one; after join nothing has happened yet,
        // so the call must have been posted to the main looper, which idle then runs.
        Thread bridge = new Thread(activity::goBack);
        bridge.start();
        bridge.join();
        assertEquals(0, web().getGoBackInvocations());
        idle();
        assertEquals(1, web().getGoBackInvocations());
    }

    @Test
    public void toastsLeaveNoThreadBehind() throws Exception {
        open(pages[0]);
        activity.alert("hello");
        PushHost.await(() -> "hello".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A second toast from a string resource, which resolves to "AtlanStory".
        ToastUtil.showMessage(activity, R.string.app_name);
        PushHost.await(() -> "AtlanStory".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // No thread may still have a ToastUtil frame; startsWith also matches ToastUtil's inner
        // classes.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.getClassName().startsWith(ToastUtil.class.getName()));
            }
        }
    }

    @Test
    public void closingRemovesTheOpenedPageAndItsNotification() throws Exception {
        // The notification id is read before closing, so it can be checked afterwards that this
        // notification is gone.
        int nid = PushFileUtil.getPushMsgNId(app(), pages[1].getSaveKey());
        assertTrue(shadowOf(PushHost.nm()).getNotification(nid) != null);
        open(pages[1]);
        activity.closeWindow();
        assertTrue(activity.isFinishing());
        // What is left is pages[2] then pages[0], newest first, each serialized and followed by a
        // tab and newline; pages[1] is gone.
        assertEquals(pages[2].serializ() + "\t\n" + pages[0].serializ() + "\t\n", PushFileUtil.readUrlFile(app().getPackageName()));
        assertNull(shadowOf(PushHost.nm()).getNotification(nid));
        // The stored count for the closed page's key also drops to 0.
        assertEquals(0, PushFileUtil.getPushMsgCount(app(), pages[1].getSaveKey()));
    }
}
