/*
 * Shows a face renderer on a non-opaque GL texture and turns one- and two-finger drags into
 * bounded rotation angles for it. A Mortar-injected presenter takes the view after inflation and
 * drops it on detach. The renderer arrives through setSurfaceRenderer, which also hands it the
 * bitmap store. Calls from the UI thread reach the GL thread through queueEvent, and each queued
 * runnable reads the renderer field once and skips null, so clearing it on detach stops pending
 * work. Pointer positions and running rotation sums persist in fields between touch events.
 */
package com.drarevio.emotar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drarevio.emotar.ui.renderer.FaceRenderer;
import com.drarevio.emotar.ui.renderer.RenderResources;
import com.drarevio.emotar.ui.screen.RendererPresenter;
import com.drarevio.emotar.util.BitmapStore;
import com.drarevio.emotar.util.MathUtils;
import com.eaglesakura.view.GLTextureView;

import javax.inject.Inject;

import mortar.Mortar;

import timber.log.Timber;

public class RendererView extends GLTextureView {
    // Limits of the accumulated rotation: 25 degrees around the X and Z axes, 10 degrees around the Y axis
    private static final float ROTATE_FORGIVENESS_DEGREES = 25f;
    private static final float PANNING_FORGIVENESS_DEGREES = 10f;

    /**
     * Filled by Mortar.inject in the constructor together with the bitmap store.
     */
    @Inject RendererPresenter mPresenter;
    @Inject BitmapStore mBitmapStore;

    /**
     * Set in setSurfaceRenderer and cleared on detach; lockFaceRenderer, enableRenderBitmap and
     * disableRenderBitmap call it directly on the calling thread without a null check, so they
     * need a renderer set first.
     */
    private FaceRenderer mFaceRenderer;
    /**
     * False by default, so onTouchEvent returns false and touches pass through until
     * setEnableTouchMode(true) is called.
     */
    private boolean mEnableTouchMode;

    // Touch movement logic, pointer1 is the first tracked finger until it is
    // lifted while rotating, and pointer2 then becomes pointer1
    private boolean mInRotateMode;
    private int mTouchPointer1Id;
    private float mTouchPointer1X;
    private float mTouchPointer1Y;
    private int mTouchPointer2Id;
    private float mTouchPointer2X;
    private float mTouchPointer2Y;
    /**
     * Running totals in degrees sent to the renderer; enableExpressions zeroes the renderer's
     * angles but not these sums, so the next move resumes from the stored totals.
     */
    private float mAccumRotateX;
    private float mAccumRotateY;
    private float mAccumRotateZ;

    public RendererView(Context context) {
        this(context, null);
    }

    public RendererView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOpaque(false);
        if (!isInEditMode()) {
            Mortar.inject(context, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFps(10);
        // Paired with dropView in onDetachedFromWindow.
        mPresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Queued runnables read the renderer once and check it for null, so clearing the renderer
        // stops pending GL events from touching it.
        mPresenter.dropView(this);
        mFaceRenderer = null;
        super.onDetachedFromWindow();
    }

    public void setEnableTouchMode(boolean enable) {
        mEnableTouchMode = enable;
    }

    public void setSurfaceRenderer(Renderer renderer) {
        setRenderer(renderer);
        // The cast needs a FaceRenderer; any other Renderer throws here after setRenderer has
        // already installed it.
        mFaceRenderer = (FaceRenderer) renderer;
        mFaceRenderer.setBitmapStore(mBitmapStore);
    }

    public void enqueueRenderEvent(final RenderResources resources) {
        // A null resources argument queues nothing.
        if (resources != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    final FaceRenderer renderer = mFaceRenderer;
                    if (renderer != null) {
                        renderer.applyRenderResources(resources);
                    }
                }
            });
        }
    }

    public final void lockFaceRenderer(boolean lock) {
        if (lock) mFaceRenderer.lock();
        else mFaceRenderer.unlock();
    }

    public void enableExpressions(final boolean enabled) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                final FaceRenderer renderer = mFaceRenderer;
                if (renderer != null) {
                    // Angles are reset on the renderer before expressions are toggled, within the
                    // same GL-thread runnable.
                    renderer.setRotationAngles(0f, 0f, 0f);
                    renderer.enableExpressions(enabled);
                }
            }
        });
    }

    public void enableRenderBitmap() {
        // The frame index is set before bitmap rendering is switched on.
        mFaceRenderer.setFrameIndex(1);
        mFaceRenderer.enableRenderBitmap(true);
    }

    public void disableRenderBitmap() {
        mFaceRenderer.enableRenderBitmap(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableTouchMode) return false;

        // For POINTER_DOWN and POINTER_UP the action index names the finger that changed; for MOVE
        // it is 0, so in a one-finger drag these values are that finger's position.
        final int activePointerIndex = event.getActionIndex();
        final int activePointerId = event.getPointerId(activePointerIndex);
        final float activePointerX = event.getX(activePointerIndex);
        final float activePointerY = event.getY(activePointerIndex);
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchPointer1X = activePointerX;
                    mTouchPointer1Y = activePointerY;
                    mTouchPointer1Id = activePointerId;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A third finger replaces pointer2, since only one second pointer is tracked.
                    mInRotateMode = true;
                    mTouchPointer2Id = activePointerId;
                    mTouchPointer2X = activePointerX;
                    mTouchPointer2Y = activePointerY;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Finish rotation
                    mInRotateMode = false;
                    // If the lifted pointer is not pointer2, pointer2 becomes pointer1
                    if (activePointerId != mTouchPointer2Id) {
                        mTouchPointer1Id = mTouchPointer2Id;
                        mTouchPointer1X = mTouchPointer2X;
                        mTouchPointer1Y = mTouchPointer2Y;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    float deltaX = 0f;
                    float deltaY = 0f;
                    float deltaZ = 0f;

                    // The Z delta is the angle between the previous and current finger-to-finger
                    // vectors. For example, (100,0) turning to (0,100) gives an inner product of
                    // 0, so acos yields 90 degrees, and the cross-product sign then chooses +90 or
                    // -90.
                    if (mInRotateMode) {
                        // Pointer ids stay with their fingers; the event reads by index.
                        final int pointer1Index = event.findPointerIndex(mTouchPointer1Id);
                        final int pointer2Index = event.findPointerIndex(mTouchPointer2Id);
                        float[] vector1 = new float[]{
                                mTouchPointer1X - mTouchPointer2X, mTouchPointer1Y - mTouchPointer2Y};
                        float[] vector2 = new float[]{
                                event.getX(pointer1Index) - event.getX(pointer2Index),
                                event.getY(pointer1Index) - event.getY(pointer2Index)};

                        // Two fingers at one point give a zero-length vector; the angle is skipped
                        // and deltaZ stays 0.
                        if (MathUtils.vectorLength(vector1) != 0f && MathUtils.vectorLength(vector2) != 0f) {
                            float product = MathUtils.innerProduct2d(vector1, vector2) /
                                    (MathUtils.vectorLength(vector1) * MathUtils.vectorLength(vector2));
                            // Rounding can push the ratio slightly past ±1, where acos returns
                            // NaN.
                            product = Math.min(1f, Math.max(-1f, product));
                            deltaZ = (float) Math.toDegrees(Math.acos(product));
                            if (MathUtils.crossProduct2d(vector1, vector2) * 2f > 0f) deltaZ = -deltaZ;
                        }

                        mTouchPointer1X = event.getX(pointer1Index);
                        mTouchPointer1Y = event.getY(pointer1Index);
                        mTouchPointer2X = event.getX(pointer2Index);
                        mTouchPointer2Y = event.getY(pointer2Index);
                    } else {
                        // A drag of 55 pixels becomes 10 degrees.
                        final float factor = 5.5f;
                        deltaX = (activePointerX - mTouchPointer1X) / factor;
                        deltaY = (activePointerY - mTouchPointer1Y) / factor;
                        mTouchPointer1X = activePointerX;
                        mTouchPointer1Y = activePointerY;
                    }

                    // Restrict the accumulated rotation around the X axis under ROTATE_FORGIVENESS_DEGREES
                    // and around the Y axis under PANNING_FORGIVENESS_DEGREES
                    if (mAccumRotateX + deltaX > ROTATE_FORGIVENESS_DEGREES) {
                        deltaX -= mAccumRotateX + deltaX - ROTATE_FORGIVENESS_DEGREES;
                    } else if (mAccumRotateX + deltaX < -ROTATE_FORGIVENESS_DEGREES) {
                        deltaX -= mAccumRotateX + deltaX + ROTATE_FORGIVENESS_DEGREES;
                    }

                    if (mAccumRotateY + deltaY > PANNING_FORGIVENESS_DEGREES) {
                        deltaY -= mAccumRotateY + deltaY - PANNING_FORGIVENESS_DEGREES;
                    } else if (mAccumRotateY + deltaY < -PANNING_FORGIVENESS_DEGREES) {
                        deltaY -= mAccumRotateY + deltaY + PANNING_FORGIVENESS_DEGREES;
                    }

                    // For example, a 90 degree twist from a total of 0 is cut to 25.
                    if (mAccumRotateZ + deltaZ > ROTATE_FORGIVENESS_DEGREES) {
                        deltaZ -= mAccumRotateZ + deltaZ - ROTATE_FORGIVENESS_DEGREES;
                    } else if (mAccumRotateZ + deltaZ < -ROTATE_FORGIVENESS_DEGREES) {
                        deltaZ -= mAccumRotateZ + deltaZ + ROTATE_FORGIVENESS_DEGREES;
                    }

                    // Update accumulated rotation angles
                    mAccumRotateX += deltaX;
                    mAccumRotateY += deltaY;
                    mAccumRotateZ += deltaZ;

                    // Enqueue rotation event
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Read once: a detach on the UI thread may clear the field meanwhile.
                            final FaceRenderer renderer = mFaceRenderer;
                            if (renderer != null)
                            renderer.setRotationAngles(mAccumRotateX, mAccumRotateY, mAccumRotateZ);
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // Unexpected exception occurred, just stop the rotation
            Timber.w(e, "Exception occurred during handling touch event");
            // A tracked id missing from the event makes findPointerIndex return -1 and the
            // coordinate reads fail; dropping to drag mode lets later moves continue.
            mInRotateMode = false;
        }

        // Every event is consumed while touch mode is on, even after an exception, so the rest of
        // the gesture keeps arriving.
        return true;
    }
}
