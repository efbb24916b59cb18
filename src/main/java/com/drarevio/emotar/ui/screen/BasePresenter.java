package com.drarevio.emotar.ui.screen;

import android.os.Bundle;
import android.view.View;

import mortar.ViewPresenter;

/**
 * A ViewPresenter whose onLoadSafely runs only while a view is attached, so it may use getView()
 * without a null check.
 */
public abstract class BasePresenter<V extends View> extends ViewPresenter<V> {

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        super.onLoad(savedInstanceState);
        if (hasView()) {
            onLoadSafely(savedInstanceState);
        }
    }

    protected void onLoadSafely(Bundle savedInstanceState) {
    }
}
