/*
 * Binds the renderer and share button and sends history, share and about taps to the home
 * presenter. It lets the presenter turn Share on or off and reach the renderer.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.HomeScreen;

import javax.inject.Inject;

import mortar.Mortar;

public class HomeView extends FrameLayout {
    @Inject HomeScreen.Presenter mPresenter;

    @InjectView(R.id.renderer) RendererView mRendererView;

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    /**
     * ButterKnife binds this in onFinishInflate like the fields above, even though it is declared
     * after the constructor.
     */
    @InjectView(R.id.home_share) View mShareButton;

    @OnClick(R.id.home_history)
    void onHistoryPress() {
        mPresenter.goToHistory();
    }

    @OnClick(R.id.home_share)
    void onSharePress() {
        mPresenter.goToShare();
    }

    @OnClick(R.id.home_about)
    void onAboutPress() {
        mPresenter.goToAbout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must run before takeView, because the presenter's load at once calls getRendererView and
        // setShareEnabled.
        ButterKnife.inject(this);
        mPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the presenter's getView() is null, which its background result checks before
        // queueing to the renderer.
        mPresenter.dropView(this);
    }

    /**
     * Only an avatar can be shared; a head alone has nothing to share yet.
     */
    public void setShareEnabled(boolean enabled) {
        mShareButton.setEnabled(enabled);
    }

    public RendererView getRendererView() {
        return mRendererView;
    }
}
