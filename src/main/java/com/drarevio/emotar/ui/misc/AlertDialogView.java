package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog that lives in the screen's layout: a title, a message and up to two buttons. It starts
 * hidden; a button click hides it and then runs that button's listener, if any.
 */
public class AlertDialogView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mPosButton;
    private final Button mNegButton;
    private OnClickListener mNegListener;

    public AlertDialogView(Context context) {
        this(context, null);
    }

    public AlertDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
        // The dialog swallows touches so the screen behind it can't be used while it shows.
        setClickable(true);
        mTitle = new TextView(context);
        mMessage = new TextView(context);
        addView(mTitle);
        addView(mMessage);
        LinearLayout buttons = new LinearLayout(context);
        mNegButton = new Button(context);
        mPosButton = new Button(context);
        buttons.addView(mNegButton);
        buttons.addView(mPosButton);
        addView(buttons);
        setButton(mNegButton, null, null);
        setButton(mPosButton, null, null);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setPosButton(String text, OnClickListener listener) {
        setButton(mPosButton, text, listener);
    }

    public void setNegButton(String text, OnClickListener listener) {
        mNegListener = listener;
        setButton(mNegButton, text, listener);
    }

    private void setButton(Button button, String text, final OnClickListener listener) {
        button.setText(text);
        // A button without text is not shown.
        button.setVisibility(text == null ? GONE : VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Back in the dialog acts as its negative button: the dialog closes and that listener runs.
     */
    public void onBackPressedInDialog() {
        hide();
        if (mNegListener != null) {
            mNegListener.onClick(mNegButton);
        }
    }
}
