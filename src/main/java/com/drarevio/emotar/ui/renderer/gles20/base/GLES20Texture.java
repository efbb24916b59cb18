package com.drarevio.emotar.ui.renderer.gles20.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

/**
 * A 2D texture with linear filtering and clamped edges. Create it on the GL thread.
 */
public class GLES20Texture {
    private final int mTexture;

    private GLES20Texture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTexture = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Uploads the bitmap's pixels; the caller keeps the bitmap and may recycle it afterwards.
     */
    public static GLES20Texture createFromBitmap(Bitmap bitmap) {
        GLES20Texture texture = new GLES20Texture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    /**
     * Each int read as ABGR lies in memory as R, G, B, A bytes, which is what GL_RGBA takes.
     */
    public static GLES20Texture createFromABGR(int width, int height, int[] abgr) {
        GLES20Texture texture = new GLES20Texture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(abgr));
        return texture;
    }

    /**
     * Binds the texture to the unit and points the sampler uniform at it.
     */
    public void active(int unit, int uniform) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture);
        GLES20.glUniform1i(uniform, unit);
    }

    public void release() {
        GLES20.glDeleteTextures(1, new int[]{mTexture}, 0);
    }
}
