/*
 * Tests the share screen as reached from Home. openShare pins a style on the first stored head and
 * body, with or without existing MP4 and GIF files. It then replaces the flow with Home for that
 * style, waits for the engine to hold a face and clicks Share. The tests send the existing MP4 to
 * an installed WeChat package and check that both trackers log the body's name. They let the
 * screen make the animations and a couplets video when none exist, and walk the back button
 * through the progress view, the alert, the share dialog and finally Home.
 */
package com.drarevio.emotar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Body;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.screen.HomeScreen;
import com.drarevio.emotar.ui.screen.ShareScreen;
import com.drarevio.emotar.util.Animations;
import com.parse.ParseQuery;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics, as the recorder's natives load in one sandbox only, that of AnimationsTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mActivity;
    private Avatar mAvatar;
    private Body mBody;

    /**
     * Home with an avatar of the bundled head, then its share screen.
     */
    private void openShare(File mp4, File gif) throws Exception {
        mActivity = Host.launchToHome(mApp).get();
        // The first stored body; its represent name is the label the trackers are expected to log.
        mBody = ParseQuery.getQuery(Body.class).fromLocalDatastore().getFirst();
        mAvatar = new Avatar();
        mAvatar.setObjectId("style");
        mAvatar.put("head", Head.getQuery().fromLocalDatastore().getFirst());
        mAvatar.put("body", mBody);
        // With no files given, the style has no animations, so the share screen has to make them;
        // the GIF is set only together with the MP4.
        if (mp4 != null) {
            mAvatar.setMP4(Uri.fromFile(mp4));
            mAvatar.setGif(Uri.fromFile(gif));
        }
        mAvatar.pin();
        // Replaces the flow with a Home for this style's id.
        mActivity.mFlow.replaceTo(new HomeScreen(mAvatar.getObjectId()));
        // Waits for face triangles in the engine, so that Share is clicked only after Home has
        // loaded a face.
        assertTrue(Host.runUntil(mApp, () -> Host.engine(mActivity).getFaceTriangleArray() != null));
        Host.click(mActivity.findViewById(R.id.home_share));
        assertTrue(Host.screen(mActivity) instanceof ShareScreen);
    }

    /**
     * Opens the share dialog, picks a target, then waits for an activity start and consumes it.
     * Since it is taken off the queue, a later call sees only the next start.
     */
    private Intent share(int target) throws Exception {
        Host.click(mActivity.findViewById(R.id.share_button));
        Host.click(mActivity.findViewById(target));
        assertTrue(Host.runUntil(mApp, () -> shadowOf(mActivity).peekNextStartedActivity() != null));
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void anAvatarWithItsAnimationsSharesThemToWeChatAndTheTrackersHearOfIt() throws Exception {
        // A package under WeChat's name in the shadow package manager, so that the app finds it
        // installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(mApp.getPackageManager()).installPackage(weChat);
        // Small files that already exist, so the share can send them as they are.
        File mp4 = new File(mApp.getFilesDir(), "made.mp4");
        File gif = new File(mApp.getFilesDir(), "made.gif");
        FileUtils.write(mp4, "mp4");
        FileUtils.write(gif, "gif");
        openShare(mp4, gif);

        Intent intent = share(R.id.share_wechat);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.tencent.mm", intent.getPackage());
        // The stream sent is the style's own MP4 file.
        assertEquals(Uri.fromFile(mp4), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        String label = "label=" + mBody.getRepresentName();
        assertTrue(Host.logs("BDILogger").contains(label));
        assertTrue(Host.logs("Analytics").contains(label));
    }

    @Test
    public void theShareScreenMakesTheAnimationsAndCoupletsMakeANewVideo() throws Exception {
        // Skips the test when the FFmpeg recorder's natives fail to load.
        assumeTrue(recorderLoads());
        openShare(null, null);
        Intent gallery = share(R.id.share_gallery);
        assertEquals(Intent.ACTION_VIEW, gallery.getAction());
        // Reads the stored style back to find the MP4 and GIF the screen wrote for it.
        Avatar stored = Avatar.getQuery().fromLocalDatastore().get(mAvatar.getObjectId());
        assertEquals(stored.getMP4(), gallery.getData());
        assertTrue(new File(stored.getMP4().getPath()).length() > 0);
        assertTrue(new File(stored.getGif().getPath()).length() > 0);

        // Picks couplets; the looper turns in the next click inside share().
        mActivity.findViewById(R.id.share_couplets).performClick();
        Intent couplets = share(R.id.share_gallery);
        // Couplets produce a video file other than the style's stored MP4.
        assertNotEquals(stored.getMP4(), couplets.getData());
        assertTrue(new File(couplets.getData().getPath()).length() > 0);
    }

    @Test
    public void backWaitsForTheProgressClosesADialogElseGoesUpHome() throws Exception {
        // Both animations point at the same path, which this test does not write.
        File mp4 = new File(mApp.getFilesDir(), "made.mp4");
        openShare(mp4, mp4);
        // The screen makes its animations first, and their progress reaches the main thread late.
        assertTrue(Host.runUntil(mApp, () -> Host.logs("Animations$AnimationCreatingProgress")
                .contains("progress: " + Animations.AnimationCreatingProgress.FINISHED)));
        // One more looper turn, so that any progress posted late is handled before publishing.
        Host.runUntil(mApp, () -> true);
        TextView progress = mActivity.findViewById(R.id.face_progress);
        // A couplets step shows, counted against the couplets' own steps.
        Animations.AnimationCreatingProgress.START_PRODUCING_COUPLETS.publish();
        // After the publish, the progress view shows the making_animation text formatted with 3
        // and 5.
        assertEquals(mApp.getString(R.string.making_animation, 3, 5), progress.getText().toString());
        // While progress shows, back stays on the share screen.
        mActivity.onBackPressed();
        assertTrue(Host.screen(mActivity) instanceof ShareScreen);
        // Hidden by hand, so the next back reaches the alert instead.
        progress.setVisibility(View.GONE);

        AlertDialogView alert = mActivity.findViewById(R.id.alert_dialog);
        alert.show();
        mActivity.onBackPressed();
        // Back closes the alert first.
        assertEquals(View.GONE, alert.getVisibility());
        Host.click(mActivity.findViewById(R.id.share_button));
        mActivity.onBackPressed();
        // Then back closes the share dialog, still on the same screen.
        assertEquals(View.GONE, mActivity.findViewById(R.id.share_dialog).getVisibility());
        assertTrue(Host.screen(mActivity) instanceof ShareScreen);

        mActivity.onBackPressed();
        // With nothing else open, back goes up to Home.
        assertTrue(Host.screen(mActivity) instanceof HomeScreen);
    }

    /**
     * Catches any Throwable, since a native load can fail with an error rather than an exception.
     */
    private static boolean recorderLoads() {
        try {
            FFmpegFrameRecorder.tryLoad();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
