package com.drarevio.emotar;

import com.parse.ParseTestReset;

import de.greenrobot.event.EventBus;

import timber.log.Timber;

/**
 * Robolectric uses this in place of EmotarApplication (it looks for the "Test" prefix): the
 * static state that the previous test's Application left is dropped before the app starts again.
 */
public class TestEmotarApplication extends EmotarApplication {
    @Override
    public void onCreate() {
        ParseTestReset.reset();
        Timber.uprootAll();
        EventBus.getDefault().removeAllStickyEvents();
        super.onCreate();
    }
}
