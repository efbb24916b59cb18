package com.htc.studio.facereconstruction;

/**
 * A light of the engine. The renderer reads only the intensity and the position, so the light's
 * type, direction and specular power are taken and not kept.
 */
public class LightingParameters {
    public enum LIGHT_TYPE {
        AMBIENT_L,
        DIFFUSE_STRONG_POINT_L,
        DIFFUSE_SPECULAR_DIRECTIONAL_L
    }

    private final float mIntensity;
    private final float[] mPosition;

    public LightingParameters(LIGHT_TYPE type, float intensity, float x, float y, float z,
                              float dirX, float dirY, float dirZ, float specularPower) {
        mIntensity = intensity;
        mPosition = new float[]{x, y, z};
    }

    public float getIntensity() {
        return mIntensity;
    }

    public float[] getPosition() {
        return mPosition;
    }
}
