package com.drarevio.emotar.ui.android;

import android.app.Activity;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the current activity, or null while none is shown.
 */
@Singleton
public class ActivityOwner {
    private Activity mActivity;

    @Inject
    public ActivityOwner() {
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
