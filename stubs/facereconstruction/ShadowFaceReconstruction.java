/*
 * Stand-in: the face engine's native libraries, which are not served. A Robolectric shadow of
 * com.htc.studio.facereconstruction.FaceReconstruction (registered for every run in
 * robolectric.properties) that replaces the library loading and the native methods the project's
 * code reaches; the others are left out. It is a plain engine: per session it keeps what it was
 * given, returns a small fixed face and hair mesh with solid-colour textures once a face model
 * file is loaded (no triangles before), fixed cameras, a quad for the 2D material plane and
 * per-frame expression positions derived from the mesh. It has no 2D material images.
 */
package facereconstruction;

import android.content.res.AssetManager;

import com.htc.studio.facereconstruction.FaceReconstruction;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceReconstruction.class)
public class ShadowFaceReconstruction {
    /** The code the engine sets when a file it is given does not exist. */
    public static final int ERROR_FILE_NOT_FOUND = 2;

    private static final AtomicInteger sSessions = new AtomicInteger();

    private static final int FRAMES = 15;
    private static final float NOD = 0.5f;

    /** An empty mesh: what the engine reports before a face model is loaded. */
    private static final Mesh NONE = new Mesh(null, null, null, null, null, null, 0);

    /** A four-sided pyramid whose apex points at the camera. */
    private static final Mesh FACE = new Mesh(
            new int[]{0, 1, 2, 0, 2, 3, 0, 3, 4, 0, 4, 1},
            new float[]{0, 0, 4, -5, -6, 0, 5, -6, 0, 5, 6, 0, -5, 6, 0},
            new float[]{0, 0, 1, -.58f, -.58f, .58f, .58f, -.58f, .58f, .58f, .58f, .58f,
                    -.58f, .58f, .58f},
            new float[]{.5f, 0, 1, 1, 0},
            new float[]{.5f, 1, 1, 0, 0},
            new byte[]{(byte) 0xf0, (byte) 0xc8, (byte) 0xa0, (byte) 0xff}, 4);

    /** A quad behind the face. */
    private static final Mesh HAIR = new Mesh(
            new int[]{0, 1, 2, 0, 2, 3},
            new float[]{-6, -4, -2, 6, -4, -2, 6, 8, -2, -6, 8, -2},
            new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1},
            new float[]{0, 1, 1, 0},
            new float[]{1, 1, 0, 0},
            new byte[]{0x40, 0x28, 0x18, (byte) 0xff}, 4);

    /** The 2D material plane: a square behind the head. */
    private static final Mesh PLANE = new Mesh(
            new int[]{0, 1, 2, 0, 2, 3},
            new float[]{-15, -15, -10, 15, -15, -10, 15, 15, -10, -15, 15, -10},
            null,
            new float[]{0, 1, 1, 0},
            new float[]{1, 1, 0, 0},
            null, 0);

    private AssetManager mAssetManager;
    private String mDataDir;
    private String mFaceModel;
    private final List<String> mExpressions = new ArrayList<>();

    @Implementation
    protected static void __staticInitializer__() {
        // No native libraries to load.
    }

    @Implementation
    protected int nativeInitialize() {
        return sSessions.incrementAndGet();
    }

    @Implementation
    protected void nativeSetAssetManager(AssetManager assetManager, String targetBasePath,
                                         int[] errorCode) {
        mAssetManager = assetManager;
        mDataDir = targetBasePath;
    }

    @Implementation
    protected void nativeLoadCustomizedFaceModel(int sessionID, String filePath, int[] errorCode) {
        if (exists(filePath, errorCode)) {
            mFaceModel = filePath;
        }
    }

    @Implementation
    protected boolean nativeAddAnExpressionFromFile(int sessionID, String filePath,
                                                    int[] errorCode) {
        return exists(filePath, errorCode) && mExpressions.add(filePath);
    }

    @Implementation
    protected void nativeResetFace(int sessionID, int[] errorCode) {
        mFaceModel = null;
    }

    @Implementation
    protected float[] nativeGetCameraPos(int sessionID, int[] errorCode) {
        return new float[]{0, 0, 60};
    }

    @Implementation
    protected float[] nativeGetCameraPosForEmoticon(int sessionID, int[] errorCode) {
        return new float[]{0, 0, 80};
    }

    @Implementation
    protected float[] nativeGet2DMaterialPlanePositionArray(int sessionID, int[] errorCode) {
        return PLANE.positions;
    }

    @Implementation
    protected int[] nativeGet2DMaterialPlaneTriangleArray(int sessionID, int[] errorCode) {
        return PLANE.triangles;
    }

    @Implementation
    protected float[] nativeGet2DMaterialPlaneUcoordinateArray(int sessionID, int[] errorCode) {
        return PLANE.u;
    }

    @Implementation
    protected float[] nativeGet2DMaterialPlaneVcoordinateArray(int sessionID, int[] errorCode) {
        return PLANE.v;
    }

    @Implementation
    protected byte[] nativeGetCur2DMaterialFImage(int sessionID, float frameIdx, int[] dim,
                                                 int[] errorCode) {
        return null;
    }

    @Implementation
    protected byte[] nativeGetCur2DMaterialBImage(int sessionID, float frameIdx, int[] dim,
                                                 int[] errorCode) {
        return null;
    }

    @Implementation
    protected float[] nativeGetCurExpFacePositionArray(int sessionID, float frameIdx,
                                                       boolean applyTran, float scale3Dto2D,
                                                       int[] errorCode) {
        return expression(face().positions, frameIdx);
    }

    @Implementation
    protected float[] nativeGetCurExpHairPositionArray(int sessionID, float frameIdx,
                                                       boolean applyTran, float scale3Dto2D,
                                                       int[] errorCode) {
        return expression(hair().positions, frameIdx);
    }

    @Implementation
    protected int[] nativeGetFaceTriangleArray(int sessionID, int[] errorCode) {
        return face().triangles;
    }

    @Implementation
    protected float[] nativeGetFacePositionArray(int sessionID, int[] errorCode) {
        return face().positions;
    }

    @Implementation
    protected float[] nativeGetFaceNormalArray(int sessionID, int[] errorCode) {
        return face().normals;
    }

    @Implementation
    protected float[] nativeGetFaceTextureUcoordinates(int sessionID, int[] errorCode) {
        return face().u;
    }

    @Implementation
    protected float[] nativeGetFaceTextureVcoordinates(int sessionID, int[] errorCode) {
        return face().v;
    }

    @Implementation
    protected byte[] nativeGetFaceTextureImageDataArray(int sessionID, int[] errorCode) {
        return face().rgba;
    }

    @Implementation
    protected int nativeGetFaceTextureImageWidth(int sessionID, int[] errorCode) {
        return face().size;
    }

    @Implementation
    protected int nativeGetFaceTextureImageHeight(int sessionID, int[] errorCode) {
        return face().size;
    }

    @Implementation
    protected int[] nativeGetHairTriangleArray(int sessionID, int[] errorCode) {
        return hair().triangles;
    }

    @Implementation
    protected float[] nativeGetHairPositionArray(int sessionID, int[] errorCode) {
        return hair().positions;
    }

    @Implementation
    protected float[] nativeGetHairNormalArray(int sessionID, int[] errorCode) {
        return hair().normals;
    }

    @Implementation
    protected float[] nativeGetHairTextureUcoordinates(int sessionID, int[] errorCode) {
        return hair().u;
    }

    @Implementation
    protected float[] nativeGetHairTextureVcoordinates(int sessionID, int[] errorCode) {
        return hair().v;
    }

    @Implementation
    protected byte[] nativeGetHairTextureImageDataArray(int sessionID, int[] errorCode) {
        return hair().rgba;
    }

    @Implementation
    protected int nativeGetHairTextureImageWidth(int sessionID, int[] errorCode) {
        return hair().size;
    }

    @Implementation
    protected int nativeGetHairTextureImageHeight(int sessionID, int[] errorCode) {
        return hair().size;
    }

    private Mesh face() {
        return mFaceModel == null ? NONE : FACE;
    }

    private Mesh hair() {
        return mFaceModel == null ? NONE : HAIR;
    }

    /**
     * Once an expression is loaded, every frame nods the mesh: it rises and falls once over the
     * fifteen frames.
     */
    private float[] expression(float[] positions, float frameIdx) {
        if (positions == null) return null;
        float[] moved = positions.clone();
        if (!mExpressions.isEmpty()) {
            float lift = NOD * (float) Math.sin(2 * Math.PI * frameIdx / FRAMES);
            for (int i = 1; i < moved.length; i += 3) {
                moved[i] += lift;
            }
        }
        return moved;
    }

    private static boolean exists(String filePath, int[] errorCode) {
        if (!new File(filePath).isFile()) {
            errorCode[0] = ERROR_FILE_NOT_FOUND;
            return false;
        }
        return true;
    }

    /**
     * One model as the engine hands it over: shared arrays (the callers only read them) and a
     * square texture of one RGBA colour.
     */
    private static final class Mesh {
        final int[] triangles;
        final float[] positions;
        final float[] normals;
        final float[] u;
        final float[] v;
        final byte[] rgba;
        final int size;

        Mesh(int[] triangles, float[] positions, float[] normals, float[] u, float[] v,
             byte[] colour, int size) {
            this.triangles = triangles;
            this.positions = positions;
            this.normals = normals;
            this.u = u;
            this.v = v;
            this.size = size;
            if (colour == null) {
                rgba = null;
            } else {
                rgba = new byte[size * size * 4];
                for (int i = 0; i < rgba.length; i++) {
                    rgba[i] = colour[i % 4];
                }
            }
        }
    }
}
