package com.htc.studio.facereconstruction;

/**
 * A camera of the engine: twelve floats giving the position, the look-at vector, the up vector,
 * the near and far planes and the field of view.
 */
public class CameraParameters {
    private final float[] mPosition;
    private final float[] mLookAtVector;
    private final float[] mUpVector;
    private final float[] mNearFar;
    private final float mFOV;

    public CameraParameters(float x, float y, float z, float lookX, float lookY, float lookZ,
                            float upX, float upY, float upZ, float near, float far, float fov) {
        mPosition = new float[]{x, y, z};
        mLookAtVector = new float[]{lookX, lookY, lookZ};
        mUpVector = new float[]{upX, upY, upZ};
        mNearFar = new float[]{near, far};
        mFOV = fov;
    }

    public float[] getPosition() {
        return mPosition;
    }

    public float[] getLookAtVector() {
        return mLookAtVector;
    }

    public float[] getUpVector() {
        return mUpVector;
    }

    public float[] getNearFar() {
        return mNearFar;
    }

    public float getFOV() {
        return mFOV;
    }
}
