package com.drarevio.emotar.ui.misc;

import android.app.Activity;
import android.app.Application;
import android.media.MediaPlayer;

import com.drarevio.emotar.ui.android.ActivityLifecycleCallbacksListener;
import com.drarevio.emotar.ui.android.ActivityLifecycleOwner;
import com.drarevio.emotar.ui.core.MainScope;

import hugo.weaving.DebugLog;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

/**
 * Plays one sound at a time from the raw resources. The app has one, in the root graph, and its
 * sound stops when the activity is destroyed, so no sound outlives the app.
 */
@Singleton
public class SoundManager implements ActivityLifecycleCallbacksListener {
    private final Application mApp;
    private MediaPlayer mPlayer;

    @Inject
    public SoundManager(Application app, @MainScope ActivityLifecycleOwner activityLifecycleOwner) {
        mApp = app;
        activityLifecycleOwner.register(this);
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

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        stop();
    }
}
