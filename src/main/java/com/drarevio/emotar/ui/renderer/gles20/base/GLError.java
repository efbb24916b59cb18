package com.drarevio.emotar.ui.renderer.gles20.base;

import android.opengl.GLES20;

import timber.log.Timber;

public final class GLError {

    private GLError() {
    }

    /**
     * Logs every error GL has recorded since the last check. A frame with an error is still shown,
     * so the render thread goes on.
     */
    public static void check(String tag, String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Timber.tag(tag).e("%s: glError %d", op, error);
        }
    }
}
