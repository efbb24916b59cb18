package com.drarevio.emotar.ui.misc;

import android.app.Application;
import android.media.MediaPlayer;

import hugo.weaving.DebugLog;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Plays one sound at a time from the raw resources.
 */
@Singleton
public class SoundManager {
    private final Application mApp;
    private MediaPlayer mPlayer;

    @Inject
    public SoundManager(Application app) {
        mApp = app;
    }

    @DebugLog
    public void play(int resId, boolean loop) {
        stop();
        mPlayer = MediaPlayer.create(mApp, resId);
        if (mPlayer == null) {
            Timber.w("sound %d can't be played", resId);
            return;
        }
        mPlayer.setLooping(loop);
        mPlayer.start();
    }

    @DebugLog
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}
