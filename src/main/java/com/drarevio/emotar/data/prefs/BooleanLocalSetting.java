package com.drarevio.emotar.data.prefs;

import android.content.SharedPreferences;

/**
 * A boolean kept under one key of the app's preferences. A key never stored is told apart from a
 * stored false by isSet, so a first run can be detected.
 */
public class BooleanLocalSetting {
    private final SharedPreferences mPreferences;
    private final String mKey;

    public BooleanLocalSetting(SharedPreferences preferences, String key) {
        mPreferences = preferences;
        mKey = key;
    }

    public boolean isSet() {
        return mPreferences.contains(mKey);
    }

    /**
     * False when the key was never stored.
     */
    public boolean get() {
        return mPreferences.getBoolean(mKey, false);
    }

    /**
     * True when the key was never stored or was stored false.
     */
    public boolean isFalse() {
        return !get();
    }

    public void set(boolean value) {
        mPreferences.edit().putBoolean(mKey, value).apply();
    }
}
