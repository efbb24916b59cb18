/*
 * Stand-in for the device maker's usage logger (an outside logging service that is not rebuilt
 * here): one logger per process, handing out its Tracker.
 */
package com.htc.studio.software.BDILogger;

import android.content.Context;

public class BDILogger {
    private static BDILogger sInstance;

    private final Tracker mTracker = new Tracker();

    public static synchronized BDILogger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BDILogger();
        }
        return sInstance;
    }

    public Tracker getTracker() {
        return mTracker;
    }
}
