/*
 * Fans activity lifecycle events out to a group of listeners. Listeners register or unregister
 * themselves, and each resume, pause or destroy event received is passed on to every listener
 * registered at that moment.
 */
package com.drarevio.emotar.ui.android;

import android.app.Activity;

import com.google.common.collect.Sets;

import hugo.weaving.DebugLog;

import java.util.Set;

public class ActivityLifecycleOwner implements ActivityLifecycleCallbacksListener {
    /**
     * A hash set, so a listener registered twice (by equals) is kept once and called once per
     * event. Listeners are called in the set's iteration order, not in the order they registered.
     */
    private Set<ActivityLifecycleCallbacksListener> mRegisteredListeners =
            Sets.newHashSet();

    @DebugLog
    public void register(ActivityLifecycleCallbacksListener l) {
        mRegisteredListeners.add(l);
    }

    @DebugLog
    public void unregister(ActivityLifecycleCallbacksListener l) {
        mRegisteredListeners.remove(l);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleCallbacksListener l : mRegisteredListeners) {
            l.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        for (ActivityLifecycleCallbacksListener l : mRegisteredListeners) {
            l.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        for (ActivityLifecycleCallbacksListener l : mRegisteredListeners) {
            l.onActivityDestroy(activity);
        }
    }
}
