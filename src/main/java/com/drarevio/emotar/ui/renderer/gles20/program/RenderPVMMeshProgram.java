/*
 * Draws one textured mesh with no lighting. The constructor packs positions and texture
 * coordinates into direct buffers, and init looks up the shader handles. render then binds the
 * shader, buffers, texture and matrix and draws the vertices as triangles. The texture and matrix
 * persist across frames. init and setTexture must come before the first render, and all of it runs
 * on the GL thread.
 */
package com.drarevio.emotar.ui.renderer.gles20.program;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarevio.emotar.ui.renderer.gles20.base.GLES20ShaderProgram;
import com.drarevio.emotar.ui.renderer.gles20.base.GLES20Texture;
import com.drarevio.emotar.ui.renderer.gles20.base.GLError;
import com.drarevio.emotar.ui.renderer.gles20.base.VertexAttribute;

/**
 * Draws a fixed textured mesh, unlit, through one projection-view-model matrix: the emoticon
 * background and foreground planes.
 */
public class RenderPVMMeshProgram extends RenderProgram {
    private static final String TAG = RenderPVMMeshProgram.class.getSimpleName();

    /**
     * Three floats per vertex, and this buffer's vertex count sets how many vertices each draw
     * uses. texCoords therefore need two floats for each of those vertices: a two-triangle quad
     * takes 18 position floats and 12 coordinate floats.
     */
    private final VertexAttribute mPositions;
    private final VertexAttribute mTexCoordinates;
    /**
     * Starts as identity, so a render before setPVMMatrix draws the positions unchanged as clip
     * coordinates.
     */
    private float[] mPVMMatrix = new float[16];

    /**
     * These stay -1 until init reads them from the linked shader.
     */
    private int mPositionHandle = -1;
    private int mTexCoordHandle = -1;
    private int mTextureUniform = -1;
    private int mPVMMatrixHandle = -1;

    private GLES20Texture mTexture = null;

    public RenderPVMMeshProgram(float[] positions, float[] texCoords) {
        mPositions = VertexAttribute.create(3, positions);
        mTexCoordinates = VertexAttribute.create(2, texCoords);
        Matrix.setIdentityM(mPVMMatrix, 0);
    }

    /**
     * Takes ownership of the texture and releases the one held before, as the light programs do.
     */
    public final void setTexture(GLES20Texture texture) {
        if (mTexture != null) mTexture.release();
        mTexture = texture;
    }

    public final void setPVMMatrix(float[] matrix) {
        // Keeps the caller's array rather than a copy, so later writes into it show on the next
        // render.
        mPVMMatrix = matrix;
    }

    @Override
    public void init(GLES20ShaderProgram shader) {
        super.init(shader);
        // These names must match the shader sources below, or the lookups give no valid location.
        mPositionHandle = mGLES20ShaderProgram.getAttribute("a_Position");
        mTexCoordHandle = mGLES20ShaderProgram.getAttribute("a_TexCoordinate");
        mTextureUniform = mGLES20ShaderProgram.getUniform("u_Texture");
        mPVMMatrixHandle = mGLES20ShaderProgram.getUniform("u_PVMMatrix");
    }

    public void release() {
        mTexture.release();
        mGLES20ShaderProgram.release();
    }

    /**
     * Requires init and setTexture first.
     */
    public void render() {
        // The program must be current first, since glUniform calls, including the one inside
        // mTexture.active, apply to the program in use.
        mGLES20ShaderProgram.use();
        // The shader takes a vec4 position, and GL fills the missing w of these 3-float attributes
        // with 1.
        mPositions.active(mPositionHandle);
        mTexture.active(0, mTextureUniform);
        mTexCoordinates.active(mTexCoordHandle);
        // No transpose: android.opengl.Matrix builds column-major arrays, which is the layout GL
        // expects.
        GLES20.glUniformMatrix4fv(mPVMMatrixHandle, 1, false, mPVMMatrix, 0);
        mPositions.drawArrays(GLES20.GL_TRIANGLES);
        GLError.check(TAG, "glDrawPVMMeshArrays");
    }

    @Override
    protected String getVertexShader() {
        return
                "uniform mat4 u_PVMMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TexCoordinate;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "void main(){\n" +
                "  gl_Position = u_PVMMatrix*a_Position;\n" +
                "  v_TexCoordinate = a_TexCoordinate;\n" +
                "}\n";
    }

    @Override
    protected String getFragmentShader() {
        return
                "precision mediump float;\n" +
                "uniform sampler2D u_Texture;\n" +
                "varying vec2 v_TexCoordinate;\n" +
                "void main(){\n" +
                "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate);\n" +
                "}\n";
    }
}
