/*
 * Robolectric tests of the camera screen, reached by launching to home and going to CameraScreen
 * through the activity's flow. They feed a grey preview frame through the shadow camera and check
 * the Edit screen's image and gender label. They also follow the camera through pause and resume,
 * check that a dismissed guide stays dismissed, and check that back first closes a visible alert
 * before leaving to home.
 */
package com.drarevio.emotar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.CameraView;
import com.drarevio.emotar.ui.screen.CameraScreen;
import com.drarevio.emotar.ui.screen.EditScreen;
import com.drarevio.emotar.ui.screen.HomeScreen;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> openCamera() throws Exception {
        ActivityController<MainActivity> controller = Host.launchToHome(mApp);
        controller.get().mFlow.goTo(new CameraScreen());
        return controller;
    }

    private static Camera camera(MainActivity activity) throws Exception {
        // Reads the camera view's private mCamera field, so each call sees the camera the view
        // holds at that moment.
        return (Camera) Host.field(activity.findViewById(R.id.camera_view), "mCamera");
    }

    @Test
    public void aCapturedFrameOpensEditWithTheFrameAndTheGender() throws Exception {
        MainActivity activity = openCamera().get();
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // width times height times 3/2 bytes is the size of a 4:2:0 YUV frame, and filling every
        // byte with 128 gives a grey frame.
        byte[] grey = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(grey, (byte) 128);
        shadowOf(camera).invokePreviewCallback(grey);

        activity.findViewById(R.id.girl).performClick();
        Host.click(activity.findViewById(R.id.shutter));
        assertTrue(Host.screen(activity) instanceof EditScreen);
        Bitmap frame = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_image))
                .getDrawable()).getBitmap();
        assertEquals(size.width, frame.getWidth());
        // The expected pixel is opaque grey, as the app's conversion yields it for this frame.
        assertEquals(0xff828282, frame.getPixel(1, 1));
        assertEquals("Girl", ((TextView) activity.findViewById(R.id.edit_gender)).getText());
    }

    @Test
    public void thePreviewFollowsTheActivityAndStopsWithTheScreen() throws Exception {
        ActivityController<MainActivity> controller = openCamera();
        Camera first = camera(controller.get());
        // Pausing must release the camera, and resuming must open a different one that previews.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        controller.resume();
        Camera second = camera(controller.get());
        assertNotSame(first, second);
        assertTrue(shadowOf(second).isPreviewing());

        // Leaving the screen with its back button releases the camera that the resume opened.
        Host.click(controller.get().findViewById(R.id.camera_back));
        assertTrue(Host.screen(controller.get()) instanceof HomeScreen);
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void theGuideShowsUntilItIsDismissed() throws Exception {
        MainActivity activity = openCamera().get();
        View guide = activity.findViewById(R.id.guide_overlay);
        assertEquals(View.VISIBLE, guide.getVisibility());
        Host.click(activity.findViewById(R.id.guide_dismiss));
        assertEquals(View.GONE, guide.getVisibility());

        // Back leaves to home. Returning to the camera builds a new view, found again by id, and
        // its guide stays gone, so the dismissal outlives the view.
        activity.onBackPressed();
        activity.mFlow.goTo(new CameraScreen());
        assertEquals(View.GONE, activity.findViewById(R.id.guide_overlay).getVisibility());
    }

    @Test
    public void backClosesAVisibleAlertElseLeaves() throws Exception {
        MainActivity activity = openCamera().get();
        AlertDialogView alert = activity.findViewById(R.id.alert_dialog);
        alert.show();
        // The first back closes the visible alert and stays on the camera screen.
        activity.onBackPressed();
        assertEquals(View.GONE, alert.getVisibility());
        assertTrue(Host.screen(activity) instanceof CameraScreen);
        // The second back leaves to home without finishing the activity.
        activity.onBackPressed();
        assertTrue(Host.screen(activity) instanceof HomeScreen);
        assertFalse(activity.isFinishing());
    }
}
