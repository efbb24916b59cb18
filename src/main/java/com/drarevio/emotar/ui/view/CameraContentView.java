/*
 * Binds the camera page's child views and forwards shutter, back and guide-dismiss taps to the
 * camera presenter. It shows an alert when the preview reports the camera unavailable. The
 * presenter drives it through public calls that show the guide, swap in a fresh preview, stop
 * animations and sounds, and read the gender choice. It joins the presenter after inflation and
 * leaves it, closing its loading dialog, when detached.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.misc.CameraView;
import com.drarevio.emotar.ui.misc.LoadingDialog;
import com.drarevio.emotar.ui.misc.SoundManager;
import com.drarevio.emotar.ui.screen.CameraScreen;

import javax.inject.Inject;

import mortar.Mortar;

public class CameraContentView extends FrameLayout {
    @Inject CameraScreen.Presenter mPresenter;
    @Inject SoundManager mSoundManager;

    @InjectView(R.id.camera_view) CameraView mCameraView;
    @InjectView(R.id.guide_overlay) View mGuideOverlay;
    @InjectView(R.id.boy) RadioButton mBoy;
    @InjectView(R.id.alert_dialog) AlertDialogView mAlertDialog;

    private final LoadingDialog mLoadingDialog;
    /**
     * One shared runnable, so the preview swapped in by recreateCameraView reports failure the
     * same way as the inflated one.
     */
    private final Runnable mShowCameraError = new Runnable() {
        @Override
        public void run() {
            mAlertDialog.setTitle(getResources().getString(R.string.application_name));
            mAlertDialog.setMessage(getResources().getString(R.string.camera_unavailable));
            mAlertDialog.setPosButton(getResources().getString(android.R.string.ok), null);
            mAlertDialog.show();
        }
    };

    public CameraContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor has no Mortar scope, so injection runs only outside edit mode.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
        mLoadingDialog = new LoadingDialog(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields must be bound before the callback is set and before takeView, which loads the
        // presenter and may call back into them.
        ButterKnife.inject(this);
        mCameraView.setOnUnavailable(mShowCameraError);
        mPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.dropView(this);
        // Dismissed here because hideProgressDialog only hides the dialog.
        mLoadingDialog.dismiss();
    }

    @OnClick(R.id.shutter)
    void onShutterPress() {
        Bitmap frame = mCameraView.captureFrame();
        // captureFrame can return null, and then the tap does nothing.
        if (frame != null) {
            mPresenter.goToEditScreen(frame);
        }
    }

    @OnClick(R.id.camera_back)
    void onBackPress() {
        mPresenter.goBack();
    }

    @OnClick(R.id.guide_dismiss)
    void onGuideDismiss() {
        mGuideOverlay.setVisibility(GONE);
        mPresenter.completeGuideCamera();
    }

    public CameraView getCameraView() {
        return mCameraView;
    }

    /**
     * A new preview surface replaces the old one after the activity comes back.
     */
    public void recreateCameraView() {
        // The old preview is paused before it leaves the hierarchy.
        mCameraView.onPause();
        ViewGroup parent = (ViewGroup) mCameraView.getParent();
        // The new preview takes the old one's slot, id and layout params, so its position, size
        // and later lookups by id stay the same.
        int index = parent.indexOfChild(mCameraView);
        CameraView cameraView = new CameraView(getContext());
        cameraView.setId(R.id.camera_view);
        parent.removeViewAt(index);
        parent.addView(cameraView, index, mCameraView.getLayoutParams());
        // From here on, getCameraView returns the new preview.
        mCameraView = cameraView;
        mCameraView.setOnUnavailable(mShowCameraError);
        mCameraView.onResume();
    }

    public void showGuideOverlay() {
        mGuideOverlay.setVisibility(VISIBLE);
    }

    public void hideProgressDialog() {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.hide();
        }
    }

    public void stopAllAnimations() {
        mGuideOverlay.clearAnimation();
    }

    public void stopAllSounds() {
        mSoundManager.stop();
    }

    public boolean getIsBoy() {
        return mBoy.isChecked();
    }

    public AlertDialogView getAlertDialog() {
        return mAlertDialog;
    }
}
