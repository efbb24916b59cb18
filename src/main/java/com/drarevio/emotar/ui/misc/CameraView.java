/*
 * Shows the camera preview on this surface, stores each preview frame the camera delivers and
 * converts the newest one to an ARGB bitmap on request. onResume opens and starts the camera, and
 * onPause stops and releases it. The null check on mCamera makes repeated calls do nothing. A
 * failure in onResume releases anything already opened, then runs the unavailable callback.
 */
package com.drarevio.emotar.ui.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

import hugo.weaving.DebugLog;

import java.io.IOException;

import timber.log.Timber;

/**
 * The camera preview. It holds the camera only between onResume and onPause, and keeps the newest
 * preview frame so that a capture takes what the user sees.
 */
public class CameraView extends SurfaceView implements Camera.PreviewCallback {
    private Camera mCamera;
    /**
     * Replaced on every preview callback and not cleared by onPause, so a capture after pausing
     * returns the last frame seen before it.
     */
    private byte[] mLastFrame;
    private int mFrameWidth;
    private int mFrameHeight;
    private Runnable mOnUnavailable;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs when onResume can't have the camera.
     */
    public void setOnUnavailable(Runnable onUnavailable) {
        mOnUnavailable = onUnavailable;
    }

    /**
     * Opens the camera and starts the preview.
     */
    @DebugLog
    public void onResume() {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mFrameWidth = size.width;
            mFrameHeight = size.height;
            mCamera.setPreviewCallback(this);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "camera unavailable");
            // Releases a camera that opened but failed at a later step, such as setPreviewDisplay,
            // so the next onResume can try again.
            onPause();
            if (mOnUnavailable != null) {
                mOnUnavailable.run();
            }
        }
    }

    @DebugLog
    public void onPause() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        mLastFrame = data;
    }

    /**
     * The newest preview frame (NV21) as a bitmap, or null before the first frame.
     */
    public Bitmap captureFrame() {
        byte[] nv21 = mLastFrame;
        if (nv21 == null) {
            return null;
        }
        int w = mFrameWidth;
        int h = mFrameHeight;
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int lum = (nv21[y * w + x] & 0xff) - 16;
                // NV21 stores a w*h luma plane followed by interleaved V,U pairs at half
                // resolution both ways; e.g. pixel (3,5) at 640x480 reads its pair at 307200 +
                // 2*640 + 2 = 308482.
                int uv = w * h + (y >> 1) * w + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // Limited-range BT.601 conversion: luma values under 16 count as black.
                float yy = 1.164f * Math.max(lum, 0);
                argb[y * w + x] = 0xff000000
                        | clamp(yy + 1.596f * v) << 16
                        | clamp(yy - 0.813f * v - 0.391f * u) << 8
                        | clamp(yy + 2.018f * u);
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Truncates and clamps to 0..255 so no channel can spill into its neighbour when shifted into
     * place.
     */
    private static int clamp(float value) {
        return Math.min(255, Math.max(0, (int) value));
    }
}
