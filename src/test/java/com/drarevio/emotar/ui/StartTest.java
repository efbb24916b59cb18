/*
 * Tests app start under Robolectric. A first run goes through OOBE and the splash's install to
 * Home, with a looping splash sound that ends, expressions in the engine and both trackers' logs.
 * A launch with no storage shows an alert whose OK finishes the app without sound, and a later
 * launch with storage still reaches Home. A sticky failed install event makes the launch start the
 * install service with force_update. Home loads an avatar's own head, and back leaves through the
 * flow. Host does the launching, the storage and the looper turns.
 */
package com.drarevio.emotar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.data.model.Avatar;
import com.drarevio.emotar.data.model.Head;
import com.drarevio.emotar.service.models.ModelsInstallEvent;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.screen.HomeScreen;
import com.drarevio.emotar.ui.screen.OobeScreen;
import com.drarevio.emotar.ui.screen.SplashScreen;
import com.htc.studio.facereconstruction.FaceReconstruction;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunGoesThroughOobeAndTheInstallToHomeWithTheExpressionsInTheEngine()
            throws Exception {
        // Collects every MediaPlayer created, in creation order, through the shadow's create
        // listener.
        final List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        // Storage must be given before launch; without it, the app takes the no-storage path of
        // the next test.
        Host.giveStorage(mApp);
        final MainActivity activity = Host.launch().get();
        // Without oobe_complete, the first screen is OOBE, alone in the container.
        assertTrue(Host.screen(activity) instanceof OobeScreen);
        assertEquals(1, activity.mContainer.getChildCount());
        assertTrue(sounds.isEmpty());

        Host.click(activity.findViewById(R.id.oobe_start));
        assertTrue(Host.screen(activity) instanceof SplashScreen);
        // The first player created is started and looping once the splash shows.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sounds.get(0)).getState());
        assertTrue(sounds.get(0).isLooping());

        // runUntil also runs the services the app starts, which lets the install finish.
        assertTrue(Host.runUntil(mApp, () -> Host.screen(activity) instanceof HomeScreen));
        FaceReconstruction engine = Host.engine(activity);
        assertTrue(Host.runUntil(mApp, () -> engine.getFaceTriangleArray() != null));
        // The splash sound has reached END by the time Home holds a face.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sounds.get(0)).getState());
        // Loaded expressions move the face from one frame to the next.
        assertFalse(Arrays.equals(engine.getCurrentExpressionFacePositionArray(1, true, 1f),
                engine.getCurrentExpressionFacePositionArray(4, true, 1f)));
        // Both trackers saw each screen.
        assertTrue(Host.logs("BDILogger").contains("stop " + SplashScreen.class.getName()));
        // BDILogger writes "start" and "stop" lines, while Analytics writes "screen=" lines.
        assertTrue(Host.logs("BDILogger").contains("start " + HomeScreen.class.getName()));
        assertTrue(Host.logs("Analytics").contains("screen=" + OobeScreen.class.getName()));
    }


    /**
     * Storage is not given before the launch, so the app finds none.
     */
    @Test
    public void withNoStorageTheSplashSaysHowMuchIsNeededAndItsButtonLeavesTheAppInSilence()
            throws Exception {
        final List<MediaPlayer> sounds = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        // Skips OOBE, so the launch goes straight to the splash and its storage check.
        oobeComplete();
        ActivityController<MainActivity> controller = Host.launch();
        final MainActivity activity = controller.get();
        final AlertDialogView dialog = activity.findViewById(R.id.alert_dialog);
        assertTrue(Host.runUntil(mApp, () -> dialog.getVisibility() == View.VISIBLE));
        // text() gathers every TextView in the dialog, nested ones included.
        assertTrue(text(dialog).contains("at least 30 MB"));
        assertTrue(text(dialog).contains(mApp.getString(R.string.application_name)));
        assertFalse(activity.isFinishing());
        clickButton(dialog, mApp.getString(android.R.string.ok));
        assertTrue(activity.isFinishing());
        // Drives the finishing activity through to destroy before the sounds are checked.
        controller.pause().stop().destroy();
        assertSilent(sounds);

        // The next launch, with storage, installs again and plays no earlier sound at Home.
        Host.giveStorage(mApp);
        // Same app and same sounds list, so assertSilent also covers the players from the first
        // launch.
        MainActivity again = Host.launch().get();
        assertTrue(Host.runUntil(mApp, () -> Host.screen(again) instanceof HomeScreen));
        assertSilent(sounds);
    }

    /**
     * Fails when no player was made at all, so silence here means created but not started.
     */
    private static void assertSilent(List<MediaPlayer> sounds) {
        assertFalse(sounds.isEmpty());
        for (MediaPlayer sound : sounds) {
            assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        }
    }

    @Test
    public void aFailedInstallAlreadyPostedIsForcedAgain() throws Exception {
        oobeComplete();
        Host.giveStorage(mApp);
        // Posted sticky before launch, so the activity receives it as soon as it registers.
        EventBus.getDefault().postSticky(new ModelsInstallEvent(false, new IOException("earlier")));
        // Cleared, so that the peek below sees the launch's own service start.
        shadowOf(mApp).clearStartedServices();
        MainActivity activity = Host.launch().get();
        // Peek leaves the intent queued for runUntil to run the service.
        assertTrue(shadowOf(mApp).peekNextStartedService().getBooleanExtra("force_update", false));
        assertTrue(Host.runUntil(mApp, () -> Host.screen(activity) instanceof HomeScreen));
    }

    @Test
    public void homeShowsTheAvatarsHeadAndBackLeavesThroughTheFlowStoppingTheLastScreen()
            throws Exception {
        oobeComplete();
        Host.giveStorage(mApp);
        ActivityController<MainActivity> controller = Host.launch();
        MainActivity activity = controller.get();
        assertTrue(Host.runUntil(mApp, () -> Host.screen(activity) instanceof HomeScreen));
        FaceReconstruction engine = Host.engine(activity);
        // Home has shown the bundled head before the avatar's is asked for.
        assertTrue(Host.runUntil(mApp, () -> engine.getFaceTriangleArray() != null));
        // Resets the engine, so that the wait after goTo sees the avatar's head load rather than
        // the one Home already showed.
        engine.resetFace();
        // The avatar's head has a model file of its own; the bundled head, the newest, lost its
        // file, so only the avatar's head can be shown.
        Head bundled = Head.getQuery().fromLocalDatastore().getFirst();
        File model = new File(mApp.getFilesDir(), "mine.head");
        FileUtils.copyFile(new File(bundled.getModelUri().getPath()), model);
        // The model is copied out first, then the bundled head loses its file.
        assertTrue(new File(bundled.getModelUri().getPath()).delete());
        Head head = new Head();
        head.setModelUri(Uri.fromFile(model));
        head.setUpdateTime(0);
        // Update times 0 and 1 make the bundled head the newest.
        bundled.setUpdateTime(1);
        bundled.pin();
        Avatar avatar = new Avatar();
        avatar.setObjectId("mine");
        avatar.put("head", head);
        avatar.pin();

        // goTo pushes a second Home onto the backstack.
        activity.mFlow.goTo(new HomeScreen(avatar.getObjectId()));
        assertTrue(Host.runUntil(mApp, () -> engine.getFaceTriangleArray() != null));

        activity.onBackPressed();
        // The first back pops it, leaving one screen.
        assertEquals(1, activity.mFlow.getBackstack().size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The last BDILogger line is the stop of Home.
        assertTrue(Host.logs("BDILogger").endsWith("stop " + HomeScreen.class.getName() + "\n"));
    }

    /**
     * commit() writes synchronously, so the flag is stored before the launch reads it.
     */
    private void oobeComplete() {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("oobe_complete", true).commit();
    }

    /**
     * Depth-first, one line per TextView. Buttons are TextViews, so their labels are included too.
     */
    private static String text(ViewGroup group) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                text.append(((TextView) child).getText()).append('\n');
            } else if (child instanceof ViewGroup) {
                text.append(text((ViewGroup) child));
            }
        }
        return text.toString();
    }

    /**
     * Clicks every Button whose label matches, searching nested groups; a Button is not a
     * ViewGroup, so it is never searched into.
     */
    private static void clickButton(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
                child.performClick();
            } else if (child instanceof ViewGroup) {
                clickButton((ViewGroup) child, label);
            }
        }
    }
}
