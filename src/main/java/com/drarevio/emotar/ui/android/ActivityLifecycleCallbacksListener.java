package com.drarevio.emotar.ui.android;

import android.app.Activity;

/**
 * The activity lifecycle calls that ActivityLifecycleOwner fans out to its listeners.
 */
public interface ActivityLifecycleCallbacksListener {
    void onActivityResumed(Activity activity);

    void onActivityPause(Activity activity);

    void onActivityDestroy(Activity activity);
}
