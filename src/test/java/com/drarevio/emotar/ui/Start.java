package com.drarevio.emotar.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.HomeScreen;
import com.drarevio.emotar.ui.screen.OobeScreen;
import com.htc.studio.facereconstruction.FaceReconstruction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app starts under Robolectric as on a new device, goes through
 * the first run and the install to Home, prints each screen it shows and writes a picture of the
 * window to target/start.png. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.giveStorage(app);
        MainActivity activity = Host.launch().get();
        Object[] shown = {null};
        boolean home = Host.runUntil(app, () -> {
            Object screen = Host.screen(activity);
            if (screen != shown[0]) {
                System.out.println("screen: " + screen.getClass().getSimpleName());
                shown[0] = screen;
                if (screen instanceof OobeScreen) {
                    Host.click(activity.findViewById(R.id.oobe_start));
                }
            }
            return screen instanceof HomeScreen;
        });
        if (!home) {
            throw new AssertionError("the app did not reach Home");
        }
        FaceReconstruction engine = Host.engine(activity);
        Host.runUntil(app, () -> engine.getFaceTriangleArray() != null);

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getAbsolutePath());
    }
}
