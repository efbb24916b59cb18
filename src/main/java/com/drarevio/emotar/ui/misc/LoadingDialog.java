package com.drarevio.emotar.ui.misc;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinner shown while a screen waits for background work.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
    }
}
