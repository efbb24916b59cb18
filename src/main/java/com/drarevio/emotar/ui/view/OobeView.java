/*
 * A first-run page whose start button marks the first run complete through the presenter. It joins
 * the presenter after inflation and leaves when detached.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.OobeScreen;

import javax.inject.Inject;

import mortar.Mortar;

public class OobeView extends LinearLayout {
    @Inject OobeScreen.Presenter mPresenter;

    public OobeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor, which has no Mortar scope.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    @OnClick(R.id.oobe_start)
    void onStartPress() {
        mPresenter.complete();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the start button's click handler before the view is handed to the presenter.
        ButterKnife.inject(this);
        mPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.dropView(this);
    }
}
