package com.drarevio.emotar.ui.android;

/**
 * A back press handler. Returns true when it consumed the press.
 */
public interface OnBackPressedCallbackListener {
    boolean onBackPressed();
}
