/*
 * Maps a pressed share button to a SourceType and asks the presenter to share with it, passing an
 * action that hides this view. With the couplets box ticked, the couplets drawable is decoded and
 * passed along too. ButterKnife binds the views once the layout is inflated.
 */
package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.SharePresenter;
import com.drarevio.emotar.util.Intents.SourceType;

import rx.functions.Action0;

/**
 * The share targets. The share view hands over its presenter, which is made for that view alone.
 * With couplets chosen, a new video with the couplets overlay is made and shared.
 */
public class ShareDialogView extends LinearLayout {
    @InjectView(R.id.share_couplets) CheckBox mCouplets;

    /**
     * Must be set before any target is pressed, since onTargetPress calls it without a check.
     */
    private SharePresenter mPresenter;

    /**
     * Handed to the presenter, which decides when to run it and close this dialog.
     */
    private final Action0 mHide = new Action0() {
        @Override
        public void call() {
            hide();
        }
    };

    public ShareDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Done here because the child views exist only after inflation finishes.
        ButterKnife.inject(this);
    }

    public void setPresenter(SharePresenter presenter) {
        mPresenter = presenter;
    }

    @OnClick({R.id.share_wechat, R.id.share_qq, R.id.share_gallery, R.id.share_others})
    void onTargetPress(View target) {
        SourceType type;
        switch (target.getId()) {
            case R.id.share_wechat:
                type = SourceType.WECHAT;
                break;
            case R.id.share_qq:
                type = SourceType.QQ;
                break;
            case R.id.share_gallery:
                type = SourceType.GALLERY;
                break;
            // Any other bound id, here share_others, falls back to OTHERS.
            default:
                type = SourceType.OTHERS;
                break;
        }
        if (mCouplets.isChecked()) {
            // Decoded afresh on each press rather than held by the view.
            Bitmap couplets = BitmapFactory.decodeResource(getResources(), R.drawable.couplets);
            mPresenter.share(type, mHide, couplets);
        } else {
            mPresenter.share(type, mHide);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
