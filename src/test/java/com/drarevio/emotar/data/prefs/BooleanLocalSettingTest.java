/*
 * Checks that a boolean preference tells never-stored apart from stored-false. isFalse holds in
 * both cases, isSet holds only after a set, and two settings in one preferences file keep separate
 * keys.
 */
package com.drarevio.emotar.data.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BooleanLocalSettingTest {

    @Test
    public void unsetCountsAsFalseButIsToldApartFromAStoredFalse() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        BooleanLocalSetting a = new BooleanLocalSetting(prefs, "a");
        BooleanLocalSetting b = new BooleanLocalSetting(prefs, "b");
        assertFalse(a.isSet());
        assertTrue(a.isFalse());

        a.set(false);
        assertTrue(a.isSet());
        assertTrue(a.isFalse());

        // Setting true afterwards replaces the stored false, so isFalse turns off while isSet
        // stays on.
        a.set(true);
        assertTrue(a.get());
        assertFalse(a.isFalse());
        // Settings sharing the file stay apart by key.
        assertFalse(b.isSet());
    }
}
