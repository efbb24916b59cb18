package com.drarevio.emotar.ui.renderer.gles20.base;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One vertex attribute's data, size floats per vertex, in a native-order buffer GL can read.
 */
public class VertexAttribute {
    private final int mSize;
    private final int mCount;
    private final FloatBuffer mBuffer;

    private VertexAttribute(int size, float[] data) {
        mSize = size;
        mCount = data.length / size;
        mBuffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mBuffer.put(data).position(0);
    }

    public static VertexAttribute create(int size, float[] data) {
        return new VertexAttribute(size, data);
    }

    public void active(int handle) {
        GLES20.glEnableVertexAttribArray(handle);
        GLES20.glVertexAttribPointer(handle, mSize, GLES20.GL_FLOAT, false, 0, mBuffer);
    }

    /**
     * Draws as many vertices as this attribute holds.
     */
    public void drawArrays(int mode) {
        GLES20.glDrawArrays(mode, 0, mCount);
    }
}
