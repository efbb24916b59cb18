/*
 * Turns each progress event from the bus into a step count shown through the making_animation
 * string, and hides itself on either finished state. It registers with the bus only while attached
 * to a window.
 */
package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarevio.emotar.R;
import com.drarevio.emotar.util.Animations;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import mortar.Mortar;

/**
 * Shows while an animation is being made: it follows the progress events while attached and hides
 * once making is finished.
 */
public class FaceProgressView extends TextView {
    @Inject EventBus mBus;

    public FaceProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout editor has no object graph, so injection is skipped there.
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister on detach, so the bus holds this view only while it is attached.
        mBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mBus.unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEventMainThread(Animations.AnimationCreatingEvent event) {
        if (event.progress == Animations.AnimationCreatingProgress.FINISHED
                || event.progress == Animations.AnimationCreatingProgress.FINISHED_COUPLETS) {
            setVisibility(GONE);
        } else {
            // The couplets' steps follow FINISHED and count against their own total.
            int finished = Animations.AnimationCreatingProgress.FINISHED.getIntValue();
            // Couplet steps have values above FINISHED, so they are shifted down by it. Were
            // FINISHED 5 and FINISHED_COUPLETS 8, step 7 would show as 2 of 3, while step 3 would
            // show as 3 of 5.
            int before = event.progress.getIntValue() > finished ? finished : 0;
            int total = before > 0
                    ? Animations.AnimationCreatingProgress.FINISHED_COUPLETS.getIntValue() : finished;
            setText(getResources().getString(R.string.making_animation,
                    event.progress.getIntValue() - before, total - before));
            setVisibility(VISIBLE);
        }
    }
}
