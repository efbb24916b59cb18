/*
 * Draws a reconstructed head with optional hair and emoticon effect planes into a GL texture view,
 * taking meshes, lights, cameras and per-frame expression data from a FaceReconstruction.
 * onSurfaceCreated builds the shader programs and the view matrix, and onSurfaceChanged sets the
 * viewport and projection. applyRenderResources must follow onSurfaceCreated, since it fills the
 * programs made there, and nothing is drawn until it has given the face a texture. While
 * expressions are on, each frame pulls deformed positions and effect textures for a frame index
 * that cycles from 1 to 15, and it can capture the drawn image into a BitmapStore. A reentrant
 * lock held during each frame lets callers hold off drawing through lock and unlock.
 */
package com.drarevio.emotar.ui.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarevio.emotar.ui.renderer.gles20.base.GLES20Texture;
import com.drarevio.emotar.ui.renderer.gles20.base.VertexAttribute;
import com.drarevio.emotar.ui.renderer.gles20.program.RenderPVMLightMeshProgram;
import com.drarevio.emotar.ui.renderer.gles20.program.RenderPVMLightMeshSpecProgram;
import com.drarevio.emotar.ui.renderer.gles20.program.RenderPVMMeshProgram;
import com.drarevio.emotar.util.BitmapStore;
import com.drarevio.emotar.util.Bitmaps;
import com.drarevio.emotar.util.Renderers;
import com.eaglesakura.view.GLTextureView;
import com.htc.studio.facereconstruction.CameraParameters;
import com.htc.studio.facereconstruction.FaceReconstruction;
import com.htc.studio.facereconstruction.LightingParameters;

import hugo.weaving.DebugLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import timber.log.Timber;

public class FaceRenderer implements GLTextureView.Renderer {
    private final FaceReconstruction mFaceReconstruction;

    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];
    private float[] mMVMatrix = new float[16];
    /**
     * Reset to identity when the surface is created, but overwritten every frame with the current
     * rotation, so rotations do not build up from one frame to the next.
     */
    private float[] mAccumulatedRotation = new float[16];
    private float[] mCurrentRotation = new float[16];
    private float[] mTemporaryMatrix = new float[16];

    private int mViewWidth;
    private int mViewHeight;
    // View ratio
    private float mViewRatio;

    // Model state
    private float mRotationAngelX = 0.0f;
    /**
     * In onDrawFrame the X angle turns the model about the y axis and the Y angle about the x
     * axis. All three are in degrees, as Matrix.rotateM expects.
     */
    private float mRotationAngelY = 0.0f;
    private float mRotationAngelZ = 0.0f;

    /**
     * Raised only after a face texture has been uploaded. It gates the whole of onDrawFrame, so
     * until then frames are not even cleared.
     */
    private boolean mHasFace = false;
    private boolean mHasHair = false;

    private RenderPVMMeshProgram mBackgroundRenderer = null;
    private RenderPVMMeshProgram mForegroundRenderer = null;
    private RenderPVMLightMeshProgram mFaceRenderer = null;
    private RenderPVMLightMeshSpecProgram mHairRenderer = null;

    private BitmapStore mBitmapStore;
    /**
     * Turned off by onDrawFrame once the store reports it is full.
     */
    private boolean mEnableRenderBitmap;

    private Lock mRenderLock = new ReentrantLock();

    /**
     * enableExpressions sets both flags together. mUpdateEmoticon also switches the camera from
     * the head view to the emoticon view.
     */
    private boolean mUpdateFaceExpression = false;
    private boolean mUpdateEmoticon = false;

    /**
     * Set by the per-frame texture updates and cleared when that frame's image is missing or fails
     * to load.
     */
    private boolean mHasForegroundEffect = false;
    private boolean mHasBackgroundEffect = false;

    /**
     * Kept in the range 1 to 15 by setFrameIndex and updateFrameCounter.
     */
    private int mFrameIndex = 1;

    public FaceRenderer(FaceReconstruction reconstruction) {
        mFaceReconstruction = reconstruction;
    }

    public void setBitmapStore(BitmapStore bitmapStore) {
        mBitmapStore = bitmapStore;
    }

    /**
     * Replaces the face program's mesh. A texture is set, and mHasFace raised, only when a bitmap
     * is supplied. Without a bitmap, mHasFace keeps its old value.
     */
    private void setHead(RenderResources.ModelResources face) {
        mFaceRenderer.setMesh(VertexAttribute.create(3, face.positions),
                VertexAttribute.create(3, face.normals),
                VertexAttribute.create(2, face.textureCoordinates));
        if (face.bitmap != null) {
            try {
                mFaceRenderer.setTexture(GLES20Texture.createFromBitmap(face.bitmap));
                mHasFace = true;
            } finally {
                // The bitmap is recycled even if the upload throws, so callers must not use it
                // after handing it over.
                Bitmaps.recycleQuietly(face.bitmap);
            }
        }
    }

    /**
     * Works like setHead, but for the hair program and mHasHair.
     */
    private void setHair(RenderResources.ModelResources hair) {
        mHairRenderer.setMesh(VertexAttribute.create(3, hair.positions),
                VertexAttribute.create(3, hair.normals),
                VertexAttribute.create(2, hair.textureCoordinates));
        if (hair.bitmap != null) {
            try {
                mHairRenderer.setTexture(GLES20Texture.createFromBitmap(hair.bitmap));
                mHasHair = true;
            } finally {
                Bitmaps.recycleQuietly(hair.bitmap);
            }
        }
    }

    @Override
    @DebugLog
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The programs must exist before any resources are applied. The view matrix depends on
        // which camera mUpdateEmoticon selects.
        onGLESInitialized();
        updateViewMatrix();
        Matrix.setIdentityM(mAccumulatedRotation, 0);
    }

    private void updateViewMatrix() {
        CameraParameters params;
        if (mUpdateEmoticon) {
            params = mFaceReconstruction.getViewEmoticonCameraParameter();
        } else {
            params = mFaceReconstruction.getViewHeadCameraParameter();
        }
        float[] lookatVector = params.getLookAtVector();
        float[] position = params.getPosition();
        float[] upVector = params.getUpVector();
        // setLookAtM takes a centre point rather than a direction, so the look-at vector is added
        // to the position. Example: position (0,0,5) and look-at (0,0,-1) give the centre (0,0,4).
        Matrix.setLookAtM(mViewMatrix, 0,
                position[0], position[1], position[2],
                position[0] + lookatVector[0], position[1] + lookatVector[1],
                position[2] + lookatVector[2],
                upVector[0], upVector[1], upVector[2]);
    }

    private void updateProjectionMatrix() {
        CameraParameters params;
        if (mUpdateEmoticon) {
            params = mFaceReconstruction.getViewEmoticonCameraParameter();
        } else {
            params = mFaceReconstruction.getViewHeadCameraParameter();
        }

        float[] nearFar = params.getNearFar();
        // Dividing the field of view by 1.15 narrows it, which makes the model appear larger.
        // Example: 46 becomes 40.
        float fovy = params.getFOV() / 1.15f;
        Matrix.perspectiveM(mProjectionMatrix, 0, fovy, mViewRatio, nearFar[0], nearFar[1]);
    }

    @Override
    @DebugLog
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        mViewRatio = (float) width / (float) height;
        GLES20.glViewport(0, 0, width, height);
        updateProjectionMatrix();
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        if (mHasFace) {
            // The lock is taken only when a face exists. It is held through drawing and capture,
            // and released after the frame counter advances.
            lock();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            Matrix.setIdentityM(mModelMatrix, 0);
            Matrix.translateM(mModelMatrix, 0, 0.0f, 0.0f, 0.0f);
            Matrix.setIdentityM(mCurrentRotation, 0);
            // rotateM post-multiplies, so the result is Ry·Rx·Rz. A vertex is turned about z
            // first, then x, then y.
            Matrix.rotateM(mCurrentRotation, 0, mRotationAngelX, 0.0f, 1.0f, 0.0f);
            Matrix.rotateM(mCurrentRotation, 0, mRotationAngelY, 1.0f, 0.0f, 0.0f);
            Matrix.rotateM(mCurrentRotation, 0, mRotationAngelZ, 0.0f, 0.0f, 1.0f);

            // Rotate
            System.arraycopy(mCurrentRotation, 0, mTemporaryMatrix, 0, 16);
            // The accumulated rotation is replaced, not multiplied, so each frame shows exactly
            // the angles last passed to setRotationAngles.
            System.arraycopy(mTemporaryMatrix, 0, mAccumulatedRotation, 0, 16);
            Matrix.multiplyMM(mTemporaryMatrix, 0, mModelMatrix, 0, mAccumulatedRotation, 0);
            System.arraycopy(mTemporaryMatrix, 0, mModelMatrix, 0, 16);

            // This multiplies the view matrix by the model matrix, and stores the result in the
            // MV matrix.

            Matrix.multiplyMM(mMVMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);

            // This multiplies the model view matrix by the projection matrix, and
            // stores the result in the MVP matrix.

            Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVMatrix, 0);

            // Runs before drawing, so this frame's positions and effect textures belong to
            // mFrameIndex.
            if (mUpdateFaceExpression) {
                doExpressionAnimation(mFrameIndex);
            }

            // Draw objects.
            drawEmoticonBackground();
            // Drawn in the order background plane, face, hair, foreground. Later layers blend over
            // earlier ones.
            drawFace();
            drawHair();
            drawEmoticonForeground();

            if (mEnableRenderBitmap && mBitmapStore != null) {
                // The image drawn for frame index n is stored under key n-1, so indices 1 to 15
                // map to keys 0 to 14. Only the first capture for each key is kept.
                if (!mBitmapStore.hasBitmap(mFrameIndex - 1)) {
                    Bitmap bitmap = Bitmaps.createBitmapFromGLSurface(
                            mViewWidth, mViewHeight, 720);
                    mBitmapStore.put(mFrameIndex - 1, bitmap);
                }
                // Capture stops by itself once the store is full. It can be switched on again
                // through enableRenderBitmap.
                if (mBitmapStore.isFull()) {
                    mEnableRenderBitmap = false;
                }
            }

            updateFrameCounter();
            unlock();
        }
    }

    public void enableRenderBitmap(boolean enable) {
        mEnableRenderBitmap = enable;
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // clean all related resources...
        mHasFace = false;
        // Clearing the flags stops drawing until a new face texture is applied. Nulling the
        // programs makes the next onSurfaceCreated build new ones, after which
        // applyRenderResources has to be called again.
        mHasHair = false;
        mFaceRenderer.release();
        mHairRenderer.release();
        mForegroundRenderer.release();
        mBackgroundRenderer.release();
        mFaceRenderer = null;
        mHairRenderer = null;
        mForegroundRenderer = null;
        mBackgroundRenderer = null;
    }

    private void drawFace() {
        if (mHasFace) {
            // The face program takes both the model-view and the full MVP matrix.
            mFaceRenderer.setMVMatrix(mMVMatrix);
            mFaceRenderer.setMVPMatrix(mMVPMatrix);
            mFaceRenderer.render();
        }
    }

    private void drawHair() {
        if (mHasHair) {
            mHairRenderer.setMVMatrix(mMVMatrix);
            mHairRenderer.setMVPMatrix(mMVPMatrix);
            mHairRenderer.render();
        }
    }

    /**
     * Parts that are null are skipped, and the previous mesh and texture of that part stay in
     * place.
     */
    public void applyRenderResources(RenderResources resources) {
        if (resources.face != null) {
            setHead(resources.face);
        }

        if (resources.hair != null) {
            setHair(resources.hair);
        }

    }

    /**
     * Switching modes changes which camera is used, so the view and projection are rebuilt at
     * once. Enabling restarts the cycle at frame 1. Disabling leaves the index where it is, and it
     * keeps advancing each frame.
     */
    public void enableExpressions(boolean enabled) {
        mUpdateFaceExpression = enabled;
        mUpdateEmoticon = enabled;
        updateViewMatrix();
        updateProjectionMatrix();
        if (enabled) {
            mFrameIndex = 1;
        }
    }

    public void setRotationAngles(float x, float y, float z) {
        mRotationAngelX = x;
        mRotationAngelY = y;
        mRotationAngelZ = z;
    }

    public void setFrameIndex(int idx) {
        // Values outside 1 to 15 fall back to 1. Example: 0 and 16 both become 1, while 15 is
        // kept.
        if (idx <= 0 || idx > 15) {
            idx = 1;
        }
        mFrameIndex = idx;
    }

    /**
     * Holding this lock keeps onDrawFrame from starting a frame. It is reentrant, so the same
     * thread may lock more than once, as long as it unlocks as many times.
     */
    public final void lock() {
        mRenderLock.lock();
    }

    public final void unlock() {
        mRenderLock.unlock();
    }

    private void drawEmoticonBackground() {
        // Drawn only when the program exists, emoticon mode is on, and this frame's background
        // image loaded.
        if (mBackgroundRenderer != null && mUpdateEmoticon && mHasBackgroundEffect) {
            mBackgroundRenderer.setPVMMatrix(mMVPMatrix.clone());
            mBackgroundRenderer.render();
        }
    }

    private void drawEmoticonForeground() {
        if (mForegroundRenderer != null && mUpdateEmoticon && mHasForegroundEffect) {
            // Depth testing is switched off so the foreground plane is not hidden by the head. It
            // is switched back on because onGLESInitialized enables it for all other drawing.
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            mForegroundRenderer.setPVMMatrix(mMVPMatrix.clone());
            mForegroundRenderer.render();
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
    }

    private void createEmoticonPlaneRenderer() {
        int[] triangleArray = mFaceReconstruction.get2DMaterialPlaneTriangleArray();
        float[] positionArray = mFaceReconstruction.get2DMaterialPlanePositionArray();
        float[] uCoordinateArray = mFaceReconstruction.get2DMaterialPlaneUcoordinateArray();
        float[] vCoordinateArray = mFaceReconstruction.get2DMaterialPlaneVcoordinateArray();

        int arrayLength = triangleArray.length;
        float[] position = new float[arrayLength * 3];
        // Buffers are sized for one vertex per entry in the triangle array. Example: 6 indices
        // give 18 position floats and 12 texture coordinates.
        float[] texCoord = new float[arrayLength * 2];
        Renderers.expandTriangles(triangleArray, positionArray, null, uCoordinateArray,
                vCoordinateArray, position, null, texCoord);

        // Both planes share the same geometry, and each is created only if it does not already
        // exist.
        if (mBackgroundRenderer == null) {
            mBackgroundRenderer = new RenderPVMMeshProgram(position, texCoord);
        }
        if (mForegroundRenderer == null) {
            mForegroundRenderer = new RenderPVMMeshProgram(position, texCoord);
        }

        // dummy tex...
        int width = 10;
        int height = 10;
        int[] texABGR = createBlackTexture(width, height);
        // A 10x10 black placeholder gives each program a texture before init. The real effect
        // images replace it frame by frame.
        mBackgroundRenderer.setTexture(GLES20Texture.createFromABGR(width, height, texABGR));
        mForegroundRenderer.setTexture(GLES20Texture.createFromABGR(width, height, texABGR));
        mBackgroundRenderer.init();
        mForegroundRenderer.init();
    }

    private void createHeadRenderer() {
        // dummy tex...
        int width = 10;
        int height = 10;
        int[] texABGR = createBlackTexture(width, height);

        // Entry 0 of each light array supplies only the ambient intensity, and entries 1 to 3
        // supply the three light positions. Both arrays therefore need at least four entries.
        LightingParameters[] faceLightParams = mFaceReconstruction.getAllFaceLightSources();
        float faceIntensity = faceLightParams[0].getIntensity();
        float[] faceLightPos1 = faceLightParams[1].getPosition();
        float[] faceLightPos2 = faceLightParams[2].getPosition();
        float[] faceLightPos3 = faceLightParams[3].getPosition();

        LightingParameters[] hairLightParams = mFaceReconstruction.getAllHairLightSources();
        float hairIntensity = hairLightParams[0].getIntensity();
        float[] hairLightPos1 = hairLightParams[1].getPosition();
        float[] hairLightPos2 = hairLightParams[2].getPosition();
        float[] hairLightPos3 = hairLightParams[3].getPosition();

        if (mFaceRenderer == null) {
            mFaceRenderer = new RenderPVMLightMeshProgram();
        }
        mFaceRenderer.setAmbient(faceIntensity);
        mFaceRenderer.setLightPosition(0, faceLightPos1[0], faceLightPos1[1], faceLightPos1[2]);
        mFaceRenderer.setLightPosition(1, faceLightPos2[0], faceLightPos2[1], faceLightPos2[2]);
        mFaceRenderer.setLightPosition(2, faceLightPos3[0], faceLightPos3[1], faceLightPos3[2]);
        mFaceRenderer.setTexture(GLES20Texture.createFromABGR(width, height, texABGR));
        mFaceRenderer.init();

        if (mHairRenderer == null) {
            mHairRenderer = new RenderPVMLightMeshSpecProgram();
        }
        mHairRenderer.setAmbient(hairIntensity);
        mHairRenderer.setLightPosition(0, hairLightPos1[0], hairLightPos1[1], hairLightPos1[2]);
        mHairRenderer.setLightPosition(1, hairLightPos2[0], hairLightPos2[1], hairLightPos2[2]);
        mHairRenderer.setLightPosition(2, hairLightPos3[0], hairLightPos3[1], hairLightPos3[2]);
        mHairRenderer.setTexture(GLES20Texture.createFromABGR(width, height, texABGR));
        mHairRenderer.init();
    }

    private int[] createBlackTexture(int width, int height) {
        int texABGR[] = new int[width * height];
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                // Fills width*height ABGR values with zero, that is, transparent black. The index
                // w*height+h visits each slot exactly once.
                texABGR[w * height + h] = 0;
            }
        }
        return texABGR;
    }

    @DebugLog
    private void onGLESInitialized() {
        createHeadRenderer();
        createEmoticonPlaneRenderer();

        // Enable depth testing
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);

        // Colour channels use standard alpha-over blending, while destination alpha is summed
        // (ONE, ONE).
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                GLES20.GL_ONE, GLES20.GL_ONE);

        int[] params = new int[1];
        // Only logged. The value does not limit anything here.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, params, 0);
        Timber.d("Max Texture Size: " + params[0]);
    }

    private void doExpressionAnimation(int frameIdx) {
        // Position
        int[] triSet;
        float[] pos;
        float[] interlacePos;
        // Face positions for this frame are expanded the same way as the mesh, one vertex per
        // triangle index. If the face has no triangles, the method returns before touching the
        // hair or the effects.
        triSet = mFaceReconstruction.getFaceTriangleArray();
        if (triSet != null) {
            pos = mFaceReconstruction.getCurrentExpressionFacePositionArray(
                    frameIdx, mUpdateEmoticon,
                    5.3333335f);
            interlacePos = new float[triSet.length * 3];
            Renderers.expandTriangles(triSet, pos, null, null, null, interlacePos, null,
                    null);
            mFaceRenderer.setPosition(VertexAttribute.create(3, interlacePos));
            triSet = mFaceReconstruction.getHairTriangleArray();
        } else {
            return;
        }

        if (triSet != null) {
            pos = mFaceReconstruction.getCurrentExpressionHairPositionArray(frameIdx,
                    mUpdateEmoticon,
                    5.3333335f);
            interlacePos = new float[triSet.length * 3];
            Renderers.expandTriangles(triSet, pos, null, null, null, interlacePos, null, null);
            mHairRenderer.setPosition(VertexAttribute.create(3, interlacePos));
        } else {
            // If the hair has no triangles, the effect textures are not updated this frame, so the
            // flags from the previous frame remain.
            return;
        }
        // Particle effect
        if (mBackgroundRenderer != null && mUpdateEmoticon) {
            updateExpressionBackgroundTexture(frameIdx);
        }
        if (mForegroundRenderer != null && mUpdateEmoticon) {
            updateExpressionForegroundTexture(frameIdx);
        }
    }

    private void updateExpressionBackgroundTexture(int frameIdx) {
        Bitmap bgImage = null;
        // A null image or any exception hides the background effect for this frame. The bitmap is
        // recycled in every case once the texture has been made from it.
        try {
            bgImage = mFaceReconstruction.getCurrent2DMaterialBImage(frameIdx);
            if (bgImage != null) {
                mBackgroundRenderer.setTexture(GLES20Texture.createFromBitmap(bgImage));
                mHasBackgroundEffect = true;
            } else {
                mHasBackgroundEffect = false;
            }
        } catch (Exception e) {
            mHasBackgroundEffect = false;
            Timber.w(e, "update bg texture failed");
            return;
        } finally {
            Bitmaps.recycleQuietly(bgImage);
        }
    }

    private void updateExpressionForegroundTexture(int frameIdx) {
        Bitmap fgImage = null;
        try {
            // Mirrors the background update, using the foreground image and the foreground flag.
            fgImage = mFaceReconstruction.getCurrent2DMaterialFImage(frameIdx);
            if (fgImage != null) {
                mForegroundRenderer.setTexture(GLES20Texture.createFromBitmap(fgImage));
                mHasForegroundEffect = true;
            } else {
                mHasForegroundEffect = false;
            }
        } catch (Exception e) {
            mHasForegroundEffect = false;
            Timber.w(e, "update fg texture failed");
            return;
        } finally {
            Bitmaps.recycleQuietly(fgImage);
        }
    }

    private void updateFrameCounter() {
        mFrameIndex++;
        // Wraps from 15 back to 1, so the cycle is 1, 2, …, 15, 1.
        if (mFrameIndex > 15) {
            mFrameIndex = 1;
        }
    }

}
