package com.drarevio.emotar.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.drarevio.emotar.ui.screen.HomeScreen;
import com.htc.studio.facereconstruction.FaceReconstruction;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the host system's part for the app under Robolectric: it gives the device its storage,
 * runs the services the app starts and turns the main looper while the app works.
 */
public final class Host {
    private Host() {
    }

    public static void giveStorage(Application app) {
        for (File dir : new File[]{app.getFilesDir(), app.getExternalFilesDir(null)}) {
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
    }

    /**
     * A launch of an app that had its first run and its install already, turned until it shows
     * Home.
     */
    public static ActivityController<MainActivity> launchToHome(Application app) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("oobe_complete", true).commit();
        giveStorage(app);
        ActivityController<MainActivity> controller = launch();
        if (!runUntil(app, () -> screen(controller.get()) instanceof HomeScreen)) {
            throw new AssertionError("Home not shown");
        }
        return controller;
    }

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static Object screen(MainActivity activity) {
        return activity.mFlow.getBackstack().current().getScreen();
    }

    /**
     * A click as a person makes it. Butter Knife takes one click at a time: it takes the next only
     * after the main looper turns.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's one face engine, as the shown screen's view's presenter holds it: the graph hands
     * it out to injections only.
     */
    public static FaceReconstruction engine(MainActivity activity) throws Exception {
        Object presenter = field(activity.mContainer.getChildAt(0), "mPresenter");
        return (FaceReconstruction) field(presenter, "mFaceReconstruction");
    }

    static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // Look in the superclass.
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * What the app logged under the tag, a message a line.
     */
    public static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * Turns the host until the condition holds; false when it still doesn't after twenty seconds.
     */
    @SuppressWarnings("unchecked")
    public static boolean runUntil(Application app, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> type =
                        (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
