/*
 * Binds the renderer, face progress indicator, alert and share dialog, and opens the share dialog
 * from the share button. It exposes these parts for the share presenter to drive.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.FaceProgressView;
import com.drarevio.emotar.ui.misc.ShareDialogView;
import com.drarevio.emotar.ui.screen.SharePresenter;

import javax.inject.Inject;

import mortar.Mortar;

public class ShareView extends FrameLayout {
    @Inject SharePresenter mPresenter;

    @InjectView(R.id.renderer) RendererView mRendererView;
    @InjectView(R.id.face_progress) FaceProgressView mFaceProgressView;
    @InjectView(R.id.alert_dialog) AlertDialogView mAlertDialog;
    @InjectView(R.id.share_dialog) ShareDialogView mShareDialogView;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            // Skipped in the layout editor, which has no Mortar scope.
            Mortar.inject(context, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.inject(this);
        // The dialog gets the presenter before takeView, so it already holds it when the presenter
        // loads and the dialog can be opened.
        mShareDialogView.setPresenter(mPresenter);
        mPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops this view so the presenter stops driving it once the page is gone.
        mPresenter.dropView(this);
    }

    @OnClick(R.id.share_button)
    void onSharePress() {
        mShareDialogView.show();
    }

    public void startFaceProcessing() {
        // Only makes the progress view visible; nothing in this class hides it again.
        mFaceProgressView.setVisibility(VISIBLE);
    }

    public RendererView getRendererView() {
        return mRendererView;
    }

    public FaceProgressView getFaceProgressView() {
        return mFaceProgressView;
    }

    public AlertDialogView getAlertDialog() {
        return mAlertDialog;
    }

    public ShareDialogView getShareDialogView() {
        return mShareDialogView;
    }
}
