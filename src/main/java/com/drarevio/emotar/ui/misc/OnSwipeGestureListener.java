/*
 * Feeds every touch it receives into a GestureDetector and turns a qualifying fling into a left or
 * right swipe callback. It is attached to a view as that view's touch listener.
 */
package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Calls onSwipeLeft or onSwipeRight for a fling that goes further sideways than up or down.
 */
public abstract class OnSwipeGestureListener implements View.OnTouchListener {
    private final GestureDetector mGestureDetector;

    public OnSwipeGestureListener(Context context) {
        final ViewConfiguration config = ViewConfiguration.get(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Taking the down event keeps the rest of the gesture coming.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can report a fling without its starting event, and with no start
                // there is no distance to measure.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Velocity is ignored: the fling must move further sideways than vertically, and
                // at least the touch slop. E.g. dx -120, dy 40 is a left swipe, while dx 30, dy 50
                // is none.
                if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < config.getScaledTouchSlop()) {
                    return false;
                }
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();
}
