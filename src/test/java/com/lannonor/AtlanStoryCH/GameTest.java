/*
 * Checks the game side of the app under Robolectric. Launching AtlanStory must register it with
 * SndaManager and start VideoActivity for the intro. The intro must react to skip, completion,
 * pause and resume. A broadcast to AlarmReceiver must post one notification that opens the game,
 * and LogUtil.saveSdcard must write a timestamped log file, or refuse when storage is unmounted.
 * Each test builds its own activity or context, and the log test deletes the file it wrote in a
 * finally block so later runs start clean.
 */
package com.lannonor.AtlanStoryCH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannonor.AtlanStoryCH.Snda.SndaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Calendar;

/** The game's start, intro video, local alarm and log saving. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void startHandsItselfToSndaManagerAndPlaysTheIntro() throws Exception {
        AtlanStory activity = Robolectric.buildActivity(AtlanStory.class).setup().get();

        // m_Activity is private and static, so it is read by reflection with a null receiver;
        // assertSame proves the very same instance was stored.
        Field held = SndaManager.class.getDeclaredField("m_Activity");
        held.setAccessible(true);
        assertSame(activity, held.get(null));
        // The first activity started during setup must be the intro video, with the path extra
        // naming the raw resource.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("atlan_intro", started.getStringExtra("path"));
    }

    /**
     * Builds and sets up a VideoActivity with the same path extra AtlanStory sends, so each intro
     * test starts from the launched state.
     */
    private static ActivityController<VideoActivity> intro() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("path", "atlan_intro");
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void introPlaysTheRawVideoAndSkipOrCompletionCloseIt() {
        VideoActivity video = intro().get();
        ShadowVideoView view = shadowOf(video.mVideoView);
        // The path extra becomes an android.resource URI under the package's raw folder, and
        // playback has started by the end of setup.
        assertEquals("android.resource://com.lannonor.AtlanStoryCH/raw/atlan_intro", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

        ViewGroup content = video.findViewById(android.R.id.content);
        // The skip label is taken as the last child of the content frame, so it must be added
        // after the video view.
        TextView skip = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("SKIP", skip.getText().toString());
        skip.performClick();
        assertTrue(video.isFinishing());

        VideoActivity other = intro().get();
        // A fresh activity is needed because the first one is already finishing; passing null to
        // the listener shows that completion finishes the screen whatever player argument it gets.
        shadowOf(other.mVideoView).getOnCompletionListener().onCompletion(null);
        assertTrue(other.isFinishing());
    }

    @Test
    public void pauseThenResumeSeeksBackToTheSavedPosition() {
        ActivityController<VideoActivity> controller = intro();
        VideoActivity video = controller.get();
        // Position 1500 is set before pause and then overwritten with 0 while paused; reading 1500
        // after resume shows the position saved on pause is sought back to, not just playback
        // restarted.
        video.mVideoView.seekTo(1500);
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video.mVideoView).getCurrentVideoState());
        video.mVideoView.seekTo(0);
        controller.resume();
        assertEquals(1500, video.mVideoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadowOf(video.mVideoView).getCurrentVideoState());
    }

    @Test
    public void localAlarmPostsTheBravesNotificationThatOpensTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        context.sendBroadcast(new Intent().setClassName(context, "com.lannonor.AtlanStoryCH.AlarmReceiver").putExtra("message", "Your army is ready"));
        // Idling delivers the first broadcast before the second is sent, so the two arrive in
        // order.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        context.sendBroadcast(new Intent(context, AlarmReceiver.class).putExtra("message", "Second"));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Both broadcasts post under LOCAL_ALRAM_NOTI_ID, so the second replaces the first: one
        // notification, carrying the later message.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(AlarmReceiver.LOCAL_ALRAM_NOTI_ID);
        assertEquals("Braves", shadowOf(n).getContentTitle().toString());
        assertEquals("Second", shadowOf(n).getContentText().toString());
        // The saved Intent inside the content PendingIntent must target AtlanStory.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AtlanStory.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void logIsSavedToTheSdCardOrRefusedWithoutOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With storage unmounted the call only toasts and writes nothing.
        LogUtil.saveSdcard(context);
        assertEquals("None SDCard.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogUtil.saveSdcard(context);
        // When storage is mounted, the toast text is the path of the written file, which is reused
        // below to read and delete it.
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(path, path.matches("/sdcard/AtlanStoryCH/\\d+-\\d+-\\d+-\\d+-\\d+-\\d+\\.txt"));
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1, and the numbers are not zero-padded, so
        // month index 2 appears as 3 in the path.
        assertTrue(path, path.startsWith("/sdcard/AtlanStoryCH/" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-"));
        File saved = new File(path);
        try {
            // The saved file must equal the lines of stubs/logcat.txt in order.
            assertEquals(Files.readAllLines(new File("stubs/logcat.txt").toPath()), Files.readAllLines(saved.toPath()));
        } finally {
            saved.delete();
        }
    }
}
