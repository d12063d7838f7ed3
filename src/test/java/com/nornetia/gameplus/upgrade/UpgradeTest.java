/*
 * Runs the update flow against a local UpdateServer that serves both the query reply and the APK
 * bytes. Calls go in through SndaManager and UpgradeUtility, and results come back as native calls
 * recorded by ShadowAtlanStory. setUp writes a fixed-seed random 300 KB APK, marks external
 * storage as mounted, starts the activity, drains the intro intent and clears the recorded calls,
 * so each test reads only its own results. The download and the async query can finish after the
 * call returns, so helpers idle the main looper and poll for a wanted result code. The tests cover
 * the sync and async result codes, download with resume, the MD5 check, stopping, the
 * dialog-driven auto update and the debug query.
 */
package com.nornetia.gameplus.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.lannonor.AtlanStoryCH.AtlanStory;
import com.lannonor.AtlanStoryCH.ShadowAtlanStory;
import com.lannonor.AtlanStoryCH.Snda.SndaManager;

import host.HttpHost;
import host.UpdateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The engine's update calls (SndaManager, as AtlanStory hands itself over) and UpgradeUtility's
 * own entry points, against the update server stand-in (host.UpdateServer). The app is versionCode 1,
 * game 791000 (manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Game id the server is started with. Starting the server with GAME + 1 instead makes the
     * query fail, which the error tests use.
     */
    private static final int GAME = 791000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AtlanStory activity;
    private File apk;
    private byte[] apkBytes;

    @Before
    public void setUp() throws Exception {
        // Seed 4 makes the APK bytes the same on every run, so MD5 and byte comparisons are
        // stable. 300 KB leaves room to see progress and a half-sent body.
        apkBytes = new byte[300 * 1024];
        new Random(4).nextBytes(apkBytes);
        apk = tmp.newFile("atlan-2.0.apk");
        Files.write(apk.toPath(), apkBytes);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(AtlanStory.class).setup().get();
        // The intro intent is consumed here so that installIntent later sees only intents started
        // by the update.
        shadowOf(activity).getNextStartedActivity(); // the intro
        // Clears the calls recorded during activity setup, so results() and values() list only
        // this test's calls.
        ShadowAtlanStory.clear();
    }

    /** The file UpgradeUtility downloads to: storage dir + app name + latest version + ".apk". */
    private File target() {
        // The name is built for version "2.0", which every test here starts the server with.
        // getStoreageDir's result is used as the directory prefix with the file name appended
        // directly.
        return new File(CommonUtility.getStoreageDir() + "AtlanStory2.0.apk");
    }

    private static int checkUpdate() {
        SndaManager.Snda_CheckUpdateSDK();
        // The sync result code is the first argument of the latest nativeRecvSndaCheckUpdateSDK
        // call.
        return (Integer) ShadowAtlanStory.last("nativeRecvSndaCheckUpdateSDK")[0];
    }

    /** Runs the main looper until the engine has received result `until` (bounded). */
    private static List<Integer> results(int until) throws InterruptedException {
        // Up to 1000 rounds of 10 ms each, so about 10 s plus idle time. If the code never
        // arrives, the list is returned anyway, so the caller's assertion fails showing every
        // result received.
        for (int i = 0; i < 1000 && !results().contains(until); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return results();
    }

    private static List<Integer> results() {
        return values("nativeRecvSndaUpdateResult");
    }

    private static List<Integer> values(String name) {
        List<Integer> list = new ArrayList<>();
        // Reads the shared call list under its lock, so a call appended while this loop runs does
        // not disturb the iteration.
        synchronized (ShadowAtlanStory.calls) {
            for (Object[] call : ShadowAtlanStory.calls) {
                if (call[0].equals(name)) {
                    // call[0] is the native method name and call[1] its first argument, an Integer
                    // for the methods read here.
                    list.add((Integer) call[1]);
                }
            }
        }
        return list;
    }

    private static void idleFor(int millis) throws InterruptedException {
        // Runs millis / 10 rounds. For example, idleFor(300) runs 30 rounds, and any value under
        // 10 runs none.
        for (int i = 0; i < millis / 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void setNetwork(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks are marked CONNECTED. The wifi and mobile flags, passed as isAvailable and
        // isConnected, decide which of them counts as up.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, wifi, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, mobile, mobile));
    }

    private Intent installIntent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only a VIEW intent counts as the install. Anything else gives null, and
        // getNextStartedActivity consumes the intent either way.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent : null;
    }

    // The sync query gives forced / optional / none as the server computes them from the versions.
    @Test
    public void checkUpdateSdkReportsWhatTheServerComputes() {
        // Going by the codes asserted here: a last argument of 2 gives 1 (forced) and 0 gives 2
        // (optional). A latest version of 1 / "1.0" equals the app's versionCode 1 and gives 0, no
        // update.
        UpdateServer.start(GAME, apk, 2, "2.0", 2);
        assertEquals(1, checkUpdate());
        UpdateServer.start(GAME, apk, 2, "2.0", 0);
        assertEquals(2, checkUpdate());
        UpdateServer.start(GAME, apk, 1, "1.0", 0);
        assertEquals(0, checkUpdate());
    }

    // Error paths of the sync query: 3 rcode / HTTP status, 4 no reply, 5 not JSON, 6 no meta-data, 7 no SD card.
    @Test
    public void checkUpdateSdkErrorCodes() {
        UpdateServer.start(GAME + 1, apk, 2, "2.0", 0);
        assertEquals(3, checkUpdate());
        // A missing APK on the server also fails the query with 3.
        UpdateServer.start(GAME, new File(tmp.getRoot(), "missing.apk"), 2, "2.0", 0);
        assertEquals(3, checkUpdate());
        // Closing the exchange without sending a response means no reply arrives, which gives 4.
        HttpHost.route(UpdateServer.PREFIX, ex -> ex.close());
        assertEquals(4, checkUpdate());
        HttpHost.route(UpdateServer.PREFIX, ex -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            // The status is 200 but the body is HTML, so the reply cannot be parsed as JSON, which
            // gives 5.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        assertEquals(5, checkUpdate());

        // The server is valid again, so the 7 that follows comes from the removed storage alone.
        UpdateServer.start(GAME, apk, 2, "2.0", 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(7, checkUpdate());
        // Storage is still removed, yet the result is 6, so the missing meta-data check takes
        // precedence over the storage check.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = null;
        assertEquals(6, checkUpdate());
    }

    // The async query reaches the engine as 8 / 9 (forced on wifi / mobile), 10 optional, 7 none, 11 error.
    @Test
    public void initUpgradeAsyncReportsUpdateResult() throws Exception {
        UpdateServer.start(GAME, apk, 2, "2.0", 2);
        // With the default network setup, the status is reported as 1 (wifi), and the forced async
        // result is 8.
        SndaManager.Snda_CheckNetworkStatus();
        assertEquals(1, ShadowAtlanStory.last("nativeRecvSndaCheckNetworkStatus")[0]);
        SndaManager.Snda_UpdateInitUpgradeAsync();
        assertEquals(Arrays.asList(8), results(8));

        // Only mobile is up now: the status becomes 2 and the forced result becomes 9.
        setNetwork(false, true);
        SndaManager.Snda_CheckNetworkStatus();
        assertEquals(2, ShadowAtlanStory.last("nativeRecvSndaCheckNetworkStatus")[0]);
        SndaManager.Snda_UpdateInitUpgradeAsync();
        // Nothing clears the record between these calls, so results accumulate. The indexes 2, 3
        // and 4 below pick out each new result.
        assertEquals(Arrays.asList(8, 9), results(9));

        UpdateServer.start(GAME, apk, 2, "2.0", 0);
        SndaManager.Snda_UpdateInitUpgradeAsync();
        assertEquals(10, (int) results(10).get(2));
        UpdateServer.start(GAME, apk, 1, "1.0", 0);
        SndaManager.Snda_UpdateInitUpgradeAsync();
        assertEquals(7, (int) results(7).get(3));
        // The same failing server that gives 3 on the sync path gives 11 on the async path.
        UpdateServer.start(GAME + 1, apk, 2, "2.0", 0);
        SndaManager.Snda_UpdateInitUpgradeAsync();
        assertEquals(11, (int) results(11).get(4));
    }

    // Download with progress, result 0, MD5 check 3 then 5, install intent for the file.
    @Test
    public void startUpdateDownloadsChecksAndInstalls() throws Exception {
        UpdateServer.start(GAME, apk, 2, "2.0", 2);
        // StartUpdate uses the query reply loaded by this check, including the md5 that the
        // downloaded file is later checked against.
        assertEquals(1, checkUpdate());
        SndaManager.Snda_StartUpdate();
        // The download result 0 must come before the two check codes 3 and 5.
        assertEquals(Arrays.asList(0, 3, 5), results(5));
        List<Integer> progress = values("nativeRecvSndaUpdateProcess");
        // After a full download, the last progress value reported is 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(apkBytes, Files.readAllBytes(target().toPath()));
        Intent install = installIntent();
        assertNotNull(install);
        assertEquals("file://" + target().getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // A partial file resumes (first progress is where it stopped); a complete one skips the download.
    @Test
    public void startUpdateResumesPartialAndSkipsCompleteFile() throws Exception {
        UpdateServer.start(GAME, apk, 2, "2.0", 2);
        assertEquals(1, checkUpdate());
        target().getParentFile().mkdirs();
        // Puts the first 150 KB of the 300 KB file at the target before starting.
        Files.write(target().toPath(), Arrays.copyOf(apkBytes, apkBytes.length / 2));
        SndaManager.Snda_StartUpdate();
        assertEquals(Arrays.asList(0, 3, 5), results(5));
        // The first progress is 50, that is 150 KB already on disk out of 300 KB. That shows the
        // download resumed rather than starting over.
        assertEquals(50, (int) values("nativeRecvSndaUpdateProcess").get(0));
        assertArrayEquals(apkBytes, Files.readAllBytes(target().toPath()));
        assertNotNull(installIntent());

        // Clears the record. The target now holds the complete file.
        ShadowAtlanStory.clear();
        SndaManager.Snda_StartUpdate();
        // Read without polling, so these codes are already recorded when StartUpdate returns.
        // There is no 0 and no progress, meaning no download took place.
        assertEquals(Arrays.asList(3, 5), results());
        assertTrue(values("nativeRecvSndaUpdateProcess").isEmpty());
        assertNotNull(installIntent());
    }

    // A file that does not match the md5 of the query gives 4 and is deleted; nothing installs.
    @Test
    public void startUpdateWithWrongMd5DeletesFile() throws Exception {
        UpdateServer.start(GAME, apk, 2, "2.0", 2);
        assertEquals(1, checkUpdate());
        // Changing one byte on the server after the query makes the downloaded file's MD5 differ
        // from the md5 the query returned.
        apkBytes[0]++;
        Files.write(apk.toPath(), apkBytes); // the server's file changed after the query
        SndaManager.Snda_StartUpdate();
        assertEquals(Arrays.asList(0, 3, 4), results(4));
        assertFalse(target().exists());
        assertEquals(null, installIntent());
    }

    // Stopping a download in progress (half the file sent) reports 2 and nothing after it.
    @Test
    public void stopUpdateStopsRunningDownload() throws Exception {
        UpdateServer server = UpdateServer.start(GAME, apk, 2, "2.0", 2);
        assertEquals(1, checkUpdate());
        CountDownLatch halfSent = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Replaces the file route with one that declares the full length, sends half the bytes,
        // then blocks. This keeps the download in mid-transfer when the stop arrives.
        HttpHost.route(UpdateServer.PREFIX + "file/", ex -> {
            ex.sendResponseHeaders(200, apkBytes.length);
            ex.getResponseBody().write(apkBytes, 0, apkBytes.length / 2);
            ex.getResponseBody().flush();
            halfSent.countDown();
            try {
                // The wait is bounded so the handler thread ends even if the test fails before it
                // calls release.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            ex.close();
        });
        try {
            SndaManager.Snda_StartUpdate();
            assertTrue(halfSent.await(10, TimeUnit.SECONDS));
            // Stop is called only after halfSent is counted down, so bytes are known to be in
            // flight.
            SndaManager.Snda_StopUpdate();
            // Gives the download 300 ms to notice the stop and report it.
            idleFor(300);
            // Only 2 is recorded: no 0, no check codes and no install.
            assertEquals(Arrays.asList(2), results());
            // No more than the half that was sent reached the file.
            assertTrue(target().length() <= apkBytes.length / 2);
            assertEquals(null, installIntent());
        } finally {
            // Unblocks the handler and routes the file path back to the update server for later
            // tests.
            release.countDown();
            HttpHost.route(UpdateServer.PREFIX + "file/", server);
        }
    }

    // An update shows its dialog; OK downloads with the progress dialog, checks and installs.
    @Test
    public void autoUpdateDialogDownloadsAndInstalls() throws Exception {
        UpdateServer.start(GAME, apk, 2, "2.0", 2);
        UpgradeUtility upgrade = new UpgradeUtility();
        upgrade.startAutoUpdate(activity);
        AlertDialog dialog = null;
        // The update query finishes later, so the loop polls until the dialog appears.
        for (int i = 0; i < 1000 && dialog == null; i++) {
            idleFor(10);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("发现新版本，请点击确定更新。", shadowOf(dialog).getMessage());
        // The positive button starts the download.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent install = null;
        for (int i = 0; i < 1000 && install == null; i++) {
            idleFor(10);
            install = installIntent();
        }
        assertNotNull(install);
        ProgressDialog download = null;
        // Finds the download progress dialog by its title among all shown dialogs. If several
        // match, the last one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && "正在更新...".equals(shadowOf(d).getTitle())) {
                download = (ProgressDialog) d;
            }
        }
        assertNotNull(download);
        // Progress reached 100, and the dialog is no longer showing once the install intent has
        // been sent.
        assertEquals(100, download.getProgress());
        assertFalse(download.isShowing());
    }

    // No network shows the network dialog; a server error shows the retry dialog.
    @Test
    public void autoUpdateNetworkAndErrorDialogs() throws Exception {
        // With no network up, the network dialog is already showing when startAutoUpdate returns,
        // so no polling is needed.
        setNetwork(false, false);
        new UpgradeUtility().startAutoUpdate(activity);
        assertEquals("网络提示信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        setNetwork(true, true);
        // The network is back, but GAME + 1 makes the update query fail.
        UpdateServer.start(GAME + 1, apk, 2, "2.0", 0);
        new UpgradeUtility().startAutoUpdate(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Polls until the latest dialog carries the error title, because other dialogs may be
        // showing before it.
        for (int i = 0; i < 1000 && !"执行更新操作出错".equals(shadowOf(dialog).getTitle()); i++) {
            idleFor(10);
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertEquals("执行更新操作出错", shadowOf(dialog).getTitle());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString().contains("重试"));
    }

    // The debug query (GET url&isDebug=1) gives the codes of the sync query.
    @Test
    public void initUpgradeDebugQueriesUrl() {
        UpdateServer.start(GAME, apk, 2, "2.0", 0);
        UpgradeUtility upgrade = new UpgradeUtility();
        // The versionCode in the URL takes the place of the app's own: 1 gives 2 (optional), 2
        // equals the latest version and gives 0, and the non-numeric x gives 3.
        String url = "http://update.example/update/query?gameid=" + GAME + "&versionCode=";
        assertEquals(2, upgrade.InitUpgradeDebug(activity, url + "1"));
        assertEquals(0, upgrade.InitUpgradeDebug(activity, url + "2"));
        assertEquals(3, upgrade.InitUpgradeDebug(activity, url + "x"));
        // Nothing is expected to listen on port 1 of the loopback address, so no reply arrives and
        // the result is 4.
        assertEquals(4, upgrade.InitUpgradeDebug(activity, "http://127.0.0.1:1/update/query?gameid=" + GAME));
    }
}
