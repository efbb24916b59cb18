/*
 * Stand-in for the analytics service's Tracker (an outside service that is not rebuilt here). It
 * keeps the called members only: a hit is logged under the tag "Analytics" and nothing leaves the
 * machine.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "screen=" + mScreenName + " hit=" + hit);
    }
}
