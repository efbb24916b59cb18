/*
 * Displays the about page: the app title, a description and a version string, with a back button
 * that defers to the presenter. The view is injected from its Mortar scope on construction. After
 * inflation it binds its child views and attaches to the AboutScreen presenter, and it detaches
 * from the presenter when it is removed from the window.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.AboutScreen;
import com.squareup.phrase.Phrase;

import javax.inject.Inject;

import mortar.Mortar;

public class AboutView extends LinearLayout {
    @Inject
    AboutScreen.Presenter mPresenter;
    @InjectView(R.id.about_app_title)
    TextView mAboutAppTitle;
    @InjectView(R.id.about_app_text)
    TextView mAboutAppText;
    @InjectView(R.id.app_version)
    TextView mAppVersion;

    public AboutView(final Context context) {
        this(context, null);
    }

    public AboutView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // The layout editor has no Mortar scope, so injection is skipped in edit mode and
        // mPresenter stays null there.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    @OnClick(R.id.about_back)
    void goBack() {
        mPresenter.goBack();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens first so the TextView fields are set before the texts below are written.
        ButterKnife.inject(this);
        mPresenter.takeView(this);

        Resources res = getResources();
        if (res != null) {
            // Both strings fill their "app" key with the application name through Phrase.
            mAboutAppTitle.setText(Phrase.from(getResources(), R.string.about_app)
                    .put("app", res.getString(R.string.application_name))
                    .format());
            mAboutAppText.setText(Phrase.from(getResources(), R.string.app_description)
                    .put("app", res.getString(R.string.application_name))
                    .format());
            mAppVersion.setText("1.1.3");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with takeView in onFinishInflate so the presenter releases its reference to this
        // view.
        mPresenter.dropView(this);
    }
}
