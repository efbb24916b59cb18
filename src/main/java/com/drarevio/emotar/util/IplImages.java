package com.drarevio.emotar.util;

import org.bytedeco.javacpp.opencv_core;

/**
 * Helpers for OpenCV images, whose pixels live in native memory outside the Java heap.
 */
public final class IplImages {

    private IplImages() {
    }

    /**
     * Frees the image's native memory at once rather than whenever it is collected; null is
     * ignored, so a finally block can call this for an image that was never made.
     */
    public static void releaseQuietly(final opencv_core.IplImage image) {
        if (image != null && !image.isNull()) {
            image.release();
        }
    }
}
