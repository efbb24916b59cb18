package com.drarevio.emotar.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.bytedeco.javacpp.opencv_core;

public final class Bitmaps {

    private Bitmaps() {
    }

    /**
     * ARGB_8888 keeps its pixels as R, G, B, A bytes in memory, so RGBA data copies in unchanged.
     * No data gives no bitmap.
     */
    public static Bitmap fromBytes(byte[] rgba, int width, int height) {
        if (rgba == null) return null;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
        return bitmap;
    }

    public static void recycleQuietly(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Reads the current GL frame into a bitmap whose longer side is size. GL rows run bottom-up
     * and each pixel reads as an ABGR int, so rows are flipped and red and blue swapped.
     */
    public static Bitmap createBitmapFromGLSurface(int width, int height, int size) {
        int[] gl = new int[width * height];
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                IntBuffer.wrap(gl));
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = gl[y * width + x];
                argb[(height - 1 - y) * width + x] = (pixel & 0xff00ff00)
                        | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0xff);
            }
        }
        Bitmap frame = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        try {
            return resize(frame, size, true);
        } finally {
            frame.recycle();
        }
    }

    /**
     * Returns a new mutable bitmap whose longer side is size, keeping the aspect ratio. It is
     * always a copy, so callers may draw on it and recycle it without touching the source.
     */
    public static Bitmap resize(Bitmap bitmap, int size, boolean filter) {
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
        return resized;
    }

    /**
     * Copies the bitmap into a new 8-bit, 4-channel image whose bytes run red, green, blue, alpha,
     * the order the video recorder reads a 4-channel image in. The caller releases the image.
     */
    public static opencv_core.IplImage convertToIplImage(final Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        final opencv_core.IplImage image = opencv_core.IplImage.create(width, height,
                opencv_core.IPL_DEPTH_8U, 4);
        final ByteBuffer buffer = image.getByteBuffer();
        final byte[] row = new byte[width * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int color = pixels[y * width + x];
                row[x * 4] = (byte) (color >> 16);
                row[x * 4 + 1] = (byte) (color >> 8);
                row[x * 4 + 2] = (byte) color;
                row[x * 4 + 3] = (byte) (color >>> 24);
            }
            // Rows may be padded, so each starts at its own step.
            buffer.position(y * image.widthStep());
            buffer.put(row);
        }
        return image;
    }
}
