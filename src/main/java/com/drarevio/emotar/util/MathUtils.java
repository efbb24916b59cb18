package com.drarevio.emotar.util;

public final class MathUtils {

    private MathUtils() {
    }

    public static float vectorLength(float[] vector) {
        float sum = 0f;
        for (float value : vector) {
            sum += value * value;
        }
        return (float) Math.sqrt(sum);
    }

    public static float innerProduct2d(float[] a, float[] b) {
        return a[0] * b[0] + a[1] * b[1];
    }

    /**
     * The z component of the 3D cross product; its sign tells which way a turns to reach b.
     */
    public static float crossProduct2d(float[] a, float[] b) {
        return a[0] * b[1] - a[1] * b[0];
    }
}
