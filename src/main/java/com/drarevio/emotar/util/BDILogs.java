/*
 * Sends screen and event analytics to two trackers: the BDI logger tracker attached by setTracker,
 * and a Google Analytics Tracker injected lazily through Dagger. Either tracker may be missing,
 * and each call skips whichever is null. Calls made before setTracker therefore reach only Google
 * Analytics.
 */
package com.drarevio.emotar.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.htc.studio.software.BDILogger.BDILogBuilder;
import com.htc.studio.software.BDILogger.BDILogger;

import dagger.Lazy;

import javax.inject.Inject;
import javax.inject.Singleton;

import timber.log.Timber;

@Singleton
public class BDILogs {
    public static class Category {
        private Category() { }
    }

    public static class Action {
        private Action() { }
    }

    public static class Label {
        private Label() { }
    }

    public static class Timeout {
        private Timeout() { }
    }

    private com.htc.studio.software.BDILogger.Tracker mTracker;
    private Tracker mGoogleTracker;
    /**
     * Resolved on first use by ensureGoogleTracker and cached in mGoogleTracker.
     */
    private final Lazy<Tracker> mGoogleLazyTracker;

    @Inject
    public BDILogs(final Lazy<Tracker> tracker) {
        mGoogleLazyTracker = tracker;
    }

    /**
     * If creating the tracker throws, the field stays null and the next call tries again.
     */
    private void ensureGoogleTracker() {
        if (mGoogleTracker == null && mGoogleLazyTracker != null) {
            try {
                mGoogleTracker = mGoogleLazyTracker.get();
            } catch (Exception ex) {
                Timber.d(ex, "Unable to create Analytics tracker");
            }
        }
    }

    public void setTracker(final Context context) {
        mTracker = BDILogger.getInstance(context).getTracker();
    }

    /**
     * Ignored for a null or empty name; the BDI tracker records an activity start, and Google
     * Analytics gets a screen view hit for the name.
     */
    public void screenStart(final String screenName) {
        if (!TextUtils.isEmpty(screenName)) {
            if (mTracker != null) {
                mTracker.activityStart(screenName);
            }

            ensureGoogleTracker();
            if (mGoogleTracker != null) {
                mGoogleTracker.setScreenName(screenName);
                mGoogleTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    /**
     * Only the BDI tracker is told about the stop; Google Analytics has no matching call here.
     */
    public void screenStop(final String screenName) {
        if (!TextUtils.isEmpty(screenName) && mTracker != null) {
            mTracker.activityStop(screenName);
        }
    }

    /**
     * Boxes the value, so from this public path the Google hit always carries a value.
     */
    public void event(final String category, final String action, final String label, final long value) {
        event(category, action, label, Long.valueOf(value));
    }

    /**
     * The same category, action, label and value go to both trackers; a null value is left off the
     * Google hit.
     */
    private void event(final String category, final String action, final String label, final Long value) {
        if (mTracker != null) {
            BDILogBuilder bdiBuilder = BDILogBuilder.createEvent(category, action, label, value);
            mTracker.send(bdiBuilder.build());
        }

        ensureGoogleTracker();
        if (mGoogleTracker != null) {
            HitBuilders.EventBuilder builder =
                    new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label);
            if (value != null) {
                builder.setValue(value);
            }
            mGoogleTracker.send(builder.build());
        }
    }
}
