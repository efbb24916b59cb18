/*
 * Checks three listener owners by registering listeners that write their name into the shared
 * mCalls list, firing the owner's callback, then reading the record. The back-press owner is
 * expected to ask only its newest listener and return that listener's answer. The activity-result
 * owner calls every listener and reports true if any of them handled the result. The lifecycle
 * owner forwards each lifecycle call to every listener still registered, and JUnit's new instance
 * per test keeps mCalls empty at each start.
 */
package com.drarevio.emotar.ui.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OwnersTest {
    /**
     * Filled by every listener a test makes, in call order, so tests can check both who ran and
     * how often.
     */
    private final List<String> mCalls = new ArrayList<String>();

    /**
     * The listener records its name and returns consume, so a test can tell which listener ran and
     * what answer the owner passed back.
     */
    private OnBackPressedCallbackListener back(final String name, final boolean consume) {
        return new OnBackPressedCallbackListener() {
            @Override
            public boolean onBackPressed() {
                mCalls.add(name);
                return consume;
            }
        };
    }

    @Test
    public void backReachesOnlyTheNewestListener() {
        OnBackPressedOwner owner = new OnBackPressedOwner();
        // With nothing registered, the back press is reported as not consumed.
        assertFalse(owner.onBackPressed());
        owner.register(back("old", true));
        owner.register(back("new", false));
        // Only "new" runs, and its false comes back even though "old" would consume, so the owner
        // must not fall through to older listeners.
        assertFalse(owner.onBackPressed());
        assertEquals(1, mCalls.size());
        assertEquals("new", mCalls.get(0));
    }

    @Test
    public void unregisterRemovesTheNewestEntryOfAListener() {
        OnBackPressedOwner owner = new OnBackPressedOwner();
        OnBackPressedCallbackListener twice = back("twice", true);
        owner.register(twice);
        owner.register(back("middle", false));
        // The stack is now twice, middle, twice; the first unregister must drop only the top
        // entry, leaving middle as the newest, so the next press logs middle.
        owner.register(twice);
        owner.unregister(twice);
        assertFalse(owner.onBackPressed());
        // This removes the twice left below middle; the third unregister finds no entry and must
        // neither throw nor touch middle, so middle answers again.
        owner.unregister(twice);
        owner.unregister(twice);
        assertFalse(owner.onBackPressed());
        assertEquals("[middle, middle]", mCalls.toString());
    }

    private PreferenceManager.OnActivityResultListener result(final String name, final boolean handled) {
        return new PreferenceManager.OnActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // Appending requestCode shows each listener got the same code, for example "a7".
                mCalls.add(name + requestCode);
                return handled;
            }
        };
    }

    @Test
    public void everyResultListenerIsCalledAndAnyHandlingCounts() {
        OnActivityResultOwner owner = new OnActivityResultOwner();
        assertFalse(owner.onActivityResult(1, 0, null));
        owner.register(result("a", true));
        owner.register(result("b", false));
        // True because "a" handled the result, although "b", registered later, did not; both still
        // ran.
        assertTrue(owner.onActivityResult(7, 0, null));
        assertEquals(2, mCalls.size());
        // contains is used instead of index checks, so the order among result listeners is not
        // fixed by this test.
        assertTrue(mCalls.contains("a7") && mCalls.contains("b7"));
    }

    @Test
    public void lifecycleCallsFanOutToRegisteredListeners() {
        ActivityLifecycleOwner owner = new ActivityLifecycleOwner();
        for (final String name : new String[]{"x", "y", "gone"}) {
            ActivityLifecycleCallbacksListener l = new ActivityLifecycleCallbacksListener() {
                @Override public void onActivityResumed(Activity activity) { mCalls.add(name + ":resume"); }
                @Override public void onActivityPause(Activity activity) { mCalls.add(name + ":pause"); }
                @Override public void onActivityDestroy(Activity activity) { mCalls.add(name + ":destroy"); }
            };
            owner.register(l);
            // "gone" is unregistered right after registering, so it must receive none of the three
            // calls.
            if (name.equals("gone")) {
                owner.unregister(l);
            }
        }
        owner.onActivityResumed(null);
        owner.onActivityPause(null);
        owner.onActivityDestroy(null);
        // Two live listeners times three lifecycle calls gives six entries.
        assertEquals(6, mCalls.size());
        assertFalse(mCalls.toString().contains("gone"));
        assertTrue(mCalls.contains("x:destroy") && mCalls.contains("y:pause"));
    }
}
