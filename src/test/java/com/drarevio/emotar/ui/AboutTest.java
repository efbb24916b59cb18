/*
 * Launches the app to home and opens About from its button. It checks the title, text and version
 * shown, then returns home with the back button.
 */
package com.drarevio.emotar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.AboutScreen;
import com.drarevio.emotar.ui.screen.HomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void aboutFromHomeShowsTheAppAndGoesBack() throws Exception {
        MainActivity activity = Host.launchToHome(mApp).get();
        Host.click(activity.findViewById(R.id.home_about));
        assertTrue(Host.screen(activity) instanceof AboutScreen);
        String name = mApp.getString(R.string.application_name);
        // The expected strings are built from application_name, so the checks still hold if that
        // resource changes.
        assertEquals("About " + name, text(activity, R.id.about_app_title));
        assertTrue(text(activity, R.id.about_app_text).startsWith(name + " turns"));
        assertEquals("1.1.3", text(activity, R.id.app_version));

        Host.click(activity.findViewById(R.id.about_back));
        // The About screen's own back button leads to the home screen, not the system back.
        assertTrue(Host.screen(activity) instanceof HomeScreen);
    }

    /**
     * Reads a TextView's current text as a String for equality checks.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
