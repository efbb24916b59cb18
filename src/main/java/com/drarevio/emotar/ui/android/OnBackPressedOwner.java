/*
 * Sends back presses to the most recently registered listener, which is kept on top of a stack.
 * Only that top listener is asked, and its answer is returned.
 */
package com.drarevio.emotar.ui.android;

import java.util.ListIterator;
import java.util.Stack;

public class OnBackPressedOwner implements OnBackPressedCallbackListener {
    private Stack<OnBackPressedCallbackListener> mRegisteredListeners =
            new Stack<OnBackPressedCallbackListener>();

    public OnBackPressedOwner() {
    }

    public void register(OnBackPressedCallbackListener l) {
        mRegisteredListeners.push(l);
    }

    public void unregister(OnBackPressedCallbackListener l) {
        // Scans from the top of the stack down and removes only the newest matching entry, so a
        // listener pushed twice needs two unregisters. Example: [A, B, A] minus A leaves [A, B].
        ListIterator<OnBackPressedCallbackListener> iter =
                mRegisteredListeners.listIterator(mRegisteredListeners.size());
        while (iter.hasPrevious()) {
            OnBackPressedCallbackListener listener = iter.previous();
            if (listener.equals(l)) {
                iter.remove();
                break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // An empty stack reports the press as unhandled. Listeners below the top are never asked,
        // even when the top one returns false.
        return !mRegisteredListeners.isEmpty() && mRegisteredListeners.peek().onBackPressed();
    }
}
