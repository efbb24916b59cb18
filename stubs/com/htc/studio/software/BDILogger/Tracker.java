/*
 * Stand-in for the usage logger's Tracker: activity starts and stops and events are logged under
 * the tag "BDILogger"; nothing leaves the machine.
 */
package com.htc.studio.software.BDILogger;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "BDILogger";

    public void activityStart(String name) {
        Log.i(TAG, "start " + name);
    }

    public void activityStop(String name) {
        Log.i(TAG, "stop " + name);
    }

    public void send(Map<String, String> event) {
        Log.i(TAG, "event " + event);
    }
}
