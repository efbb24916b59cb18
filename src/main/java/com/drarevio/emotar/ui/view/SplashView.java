/*
 * A splash layout that Mortar injects with its screen presenter and an activity owner. It binds
 * its alert view and hands itself to the presenter once inflated, then releases itself on detach.
 * The presenter can call showInitErrorDialog, whose single button finishes the current activity if
 * there is one.
 */
package com.drarevio.emotar.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.android.ActivityOwner;
import com.drarevio.emotar.ui.misc.AlertDialogView;
import com.drarevio.emotar.ui.screen.SplashScreen;

import javax.inject.Inject;

import mortar.Mortar;

public class SplashView extends FrameLayout {
    @Inject SplashScreen.Presenter mPresenter;
    @Inject ActivityOwner mActivityOwner;

    @InjectView(R.id.alert_dialog) AlertDialogView mAlertDialog;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout previews have no Mortar scope to inject from, so injection is skipped in edit
        // mode and the injected fields stay null there.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound before takeView, so the presenter never reaches an unbound alert view.
        ButterKnife.inject(this);
        mPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with takeView in onFinishInflate, so the presenter stops holding this view once it
        // leaves the window.
        mPresenter.dropView(this);
    }

    /**
     * The app can't work without its models, so the dialog's one button leaves the app.
     */
    public void showInitErrorDialog(String message, String buttonText) {
        mAlertDialog.setTitle(getResources().getString(R.string.application_name));
        mAlertDialog.setMessage(message);
        mAlertDialog.setPosButton(buttonText, new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = mActivityOwner.getActivity();
                // The owner may hold no activity, and then the button finishes nothing.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        mAlertDialog.show();
    }
}
