/*
 * Shows a captured frame with its gender label. It joins the presenter after inflation, the
 * presenter fills it in through showImage, and it leaves the presenter when detached.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.ui.screen.EditScreen;

import javax.inject.Inject;

import mortar.Mortar;

public class EditView extends LinearLayout {
    @Inject EditScreen.Presenter mPresenter;

    @InjectView(R.id.edit_image) ImageView mImage;
    @InjectView(R.id.edit_gender) TextView mGender;

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No Mortar scope exists in the layout editor, so injection is skipped there.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding comes before takeView because the presenter's load calls showImage, which needs
        // both views.
        ButterKnife.inject(this);
        mPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.dropView(this);
    }

    public void showImage(Bitmap frame, boolean isBoy) {
        mImage.setImageBitmap(frame);
        mGender.setText(isBoy ? R.string.boy : R.string.girl);
    }
}
