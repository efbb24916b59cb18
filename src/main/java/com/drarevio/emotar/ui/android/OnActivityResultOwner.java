/*
 * Passes each activity result to every registered result listener and reports whether any of them
 * handled it. Listeners are kept in a hash set, so duplicates collapse and the call order is not
 * the registration order.
 */
package com.drarevio.emotar.ui.android;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.common.collect.Sets;

import hugo.weaving.DebugLog;

import java.util.Set;

import timber.log.Timber;

public class OnActivityResultOwner implements PreferenceManager.OnActivityResultListener {
    private Set<PreferenceManager.OnActivityResultListener> mRegisteredListeners =
            Sets.newHashSet();

    @DebugLog
    public void register(PreferenceManager.OnActivityResultListener l) {
        mRegisteredListeners.add(l);
    }

    @DebugLog
    public void unregister(PreferenceManager.OnActivityResultListener l) {
        mRegisteredListeners.remove(l);
    }

    @Override
    @DebugLog
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every listener is still called after one returns true, so the result is the OR of all
        // answers and is false when no listeners are registered. Example: answers false, true,
        // false give true.
        boolean result = false;
        for (PreferenceManager.OnActivityResultListener l : mRegisteredListeners) {
            Timber.i("onActivityResult for listener %s", l);
            boolean curResult = l.onActivityResult(requestCode, resultCode, data);
            if (curResult) {
                result = true;
            }
        }
        return result;
    }
}
