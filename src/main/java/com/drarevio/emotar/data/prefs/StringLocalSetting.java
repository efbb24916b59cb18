package com.drarevio.emotar.data.prefs;

import android.content.SharedPreferences;

/**
 * A string kept under one key of the app's preferences.
 */
public class StringLocalSetting {
    private final SharedPreferences mPreferences;
    private final String mKey;

    public StringLocalSetting(SharedPreferences preferences, String key) {
        mPreferences = preferences;
        mKey = key;
    }

    /**
     * Null when the key was never stored.
     */
    public String get() {
        return mPreferences.getString(mKey, null);
    }

    public void set(String value) {
        mPreferences.edit().putString(mKey, value).apply();
    }
}
