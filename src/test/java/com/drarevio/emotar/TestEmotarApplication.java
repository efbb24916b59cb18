package com.drarevio.emotar;

import com.parse.ParseTestReset;

import de.greenrobot.event.EventBus;

import org.robolectric.shadows.ShadowMediaPlayer;

import timber.log.Timber;

/**
 * Robolectric uses this in place of EmotarApplication (it looks for the "Test" prefix): the
 * static state that the previous test's Application left is dropped before the app starts again,
 * and the host's media player is told how long the app's sounds are.
 */
public class TestEmotarApplication extends EmotarApplication {
    @Override
    public void onCreate() {
        ParseTestReset.reset();
        Timber.uprootAll();
        EventBus.getDefault().removeAllStickyEvents();
        // The host has no media: every sound the app plays lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        super.onCreate();
    }
}
