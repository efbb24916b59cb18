package com.drarevio.emotar.ui.renderer.gles20.program;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarevio.emotar.ui.renderer.gles20.base.GLES20ShaderProgram;
import com.drarevio.emotar.ui.renderer.gles20.base.GLES20Texture;
import com.drarevio.emotar.ui.renderer.gles20.base.GLError;
import com.drarevio.emotar.ui.renderer.gles20.base.VertexAttribute;

/**
 * Draws a textured mesh lit by three point lights plus an ambient term, with depth testing on.
 */
public class RenderPVMLightMeshProgram extends RenderProgram {
    private static final String TAG = RenderPVMLightMeshProgram.class.getSimpleName();

    private float[][] mLightPositions = new float[3][3]; // 3(Position)
    private float[] mMVPMatrix = new float[16]; // ModelViewProjection
    private float[] mMVMatrix = new float[16]; // ModelView

    private int mPositionHandle = -1;
    private int mTexCoordHandle = -1;
    private int mTextureUniform = -1;

    private int mNormalHandle = -1;

    private int mMVPMatrixHandle = -1;
    private int mMVMatrixHandle = -1;

    private int mLightHandle1 = -1;
    private int mLightHandle2 = -1;
    private int mLightHandle3 = -1;

    private int mAmbientUniform = -1;

    private float mAmbient = 0.5f;

    private GLES20Texture mTexture = null;
    private VertexAttribute mPositions = null;
    private VertexAttribute mNormal = null;
    private VertexAttribute mTexCoordinates = null;

    /**
     * index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
     */
    public final void setLightPosition(int index, float x, float y, float z) {
        mLightPositions[index][0] = x;
        mLightPositions[index][1] = y;
        mLightPositions[index][2] = z;
    }

    public final void setMesh(VertexAttribute positions, VertexAttribute normal,
                              VertexAttribute texCoordinates) {
        mPositions = positions;
        mNormal = normal;
        mTexCoordinates = texCoordinates;
    }

    /**
     * Replaces only the positions. render still uses the normals and texture coordinates from the
     * last setMesh, and its vertex count comes from these positions.
     */
    public final void setPosition(VertexAttribute positions) {
        mPositions = positions;
    }

    /**
     * Takes ownership of the texture. The previous one is released before replacement, so passing
     * the texture already held would store a released texture.
     */
    public final void setTexture(GLES20Texture texture) {
        if (mTexture != null) mTexture.release();
        mTexture = texture;
    }

    /**
     * Stores the array reference, not a copy, so later edits by the caller show up at the next
     * render.
     */
    public final void setMVPMatrix(float[] matrix) {
        mMVPMatrix = matrix;
    }

    public final void setMVMatrix(float[] matrix) {
        mMVMatrix = matrix;
    }

    public final void setAmbient(float ambient) {
        mAmbient = ambient;
    }

    /**
     * Looks up locations by the variable names in the shader sources below. Renaming a shader
     * variable needs the same change here.
     */
    @Override
    public void init(GLES20ShaderProgram shader) {
        super.init(shader);
        mPositionHandle = mGLES20ShaderProgram.getAttribute("a_Position");
        mTexCoordHandle = mGLES20ShaderProgram.getAttribute("a_TexCoordinate");
        mTextureUniform = mGLES20ShaderProgram.getUniform("u_Texture");

        mNormalHandle = mGLES20ShaderProgram.getAttribute("a_Normal");

        mMVPMatrixHandle = mGLES20ShaderProgram.getUniform("u_MVPMatrix");
        mMVMatrixHandle = mGLES20ShaderProgram.getUniform("u_MVMatrix");

        mLightHandle1 = mGLES20ShaderProgram.getUniform("u_LightPos1");
        mLightHandle2 = mGLES20ShaderProgram.getUniform("u_LightPos2");
        mLightHandle3 = mGLES20ShaderProgram.getUniform("u_LightPos3");

        mAmbientUniform = mGLES20ShaderProgram.getUniform("u_Ambient");

        // Writes identity into the arrays currently held, so a matrix set before init is
        // overwritten in place.
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mMVMatrix, 0);
    }

    /**
     * Requires a texture to have been set.
     */
    public void release() {
        mTexture.release();
        mGLES20ShaderProgram.release();
    }

    /**
     * Requires init, setMesh and setTexture first. Every uniform is uploaded on each call, so
     * setter changes apply from the next frame. The texture uses unit 0.
     */
    public void render() {
        mGLES20ShaderProgram.use();
        mPositions.active(mPositionHandle);
        mNormal.active(mNormalHandle);

        mTexture.active(0, mTextureUniform);
        mTexCoordinates.active(mTexCoordHandle);

        GLES20.glUniform1f(mAmbientUniform, mAmbient);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0);

        GLES20.glUniform3f(mLightHandle1, mLightPositions[0][0], mLightPositions[0][1],
                mLightPositions[0][2]);

        GLES20.glUniform3f(mLightHandle2, mLightPositions[1][0], mLightPositions[1][1],
                mLightPositions[1][2]);

        GLES20.glUniform3f(mLightHandle3, mLightPositions[2][0], mLightPositions[2][1],
                mLightPositions[2][2]);

        // Depth testing is left enabled after this draw.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // The vertex count is taken from the positions attribute.
        mPositions.drawArrays(GLES20.GL_TRIANGLES);
        GLError.check(TAG, "glDrawLightMeshArrays");
    }

    @Override
    protected String getVertexShader() {
        // The normal is transformed with w = 0 by the model-view matrix, which keeps its direction
        // correct only when that matrix has no non-uniform scale.
        return
                "uniform mat4 u_MVPMatrix;\n" +    // A constant representing the combined model/view/projection matrix.
                "uniform mat4 u_MVMatrix;\n" +  // A constant representing the combined model/view matrix.
                "attribute vec4 a_Position;\n" +  // Per-vertex position information we will pass in.
                "attribute vec2 a_TexCoordinate;\n" +   // Per-vertex pixel texture coordinate information we will pass in.
                "attribute vec3 a_Normal;\n" +	  // Per-vertex normal information we will pass in.
                "varying vec3 v_Position;\n" + 	  	// This will be passed into the fragment shader.
                "varying vec3 v_Normal;\n" + 	  	// This will be passed into the fragment shader.
                "varying vec2 v_TexCoordinate;\n" +  // This will be passed into the fragment shader.
                // The entry point for our vertex shader.
                "void main(){\n" +
                // Transform the vertex into eye space.
                "  v_Position = vec3(u_MVMatrix*a_Position);\n" +
                // Transform the normal's orientation into eye space.
                "  v_Normal = vec3(u_MVMatrix*vec4(a_Normal, 0.0));\n" +
                // gl_Position is a special variable used to store the final position.
                "  gl_Position = u_MVPMatrix*a_Position;\n" +
                // Pass through the texture coordinate.
                "  v_TexCoordinate = a_TexCoordinate;\n" +
                "}\n";
    }

    @Override
    protected String getFragmentShader() {
        // Each light adds at most 0.5, and the ambient term is added on top, capped at 1.0. With
        // the default ambient of 0.5, one light facing the surface already reaches 1.0. Texture
        // alpha passes through unchanged.
        return
                "precision mediump float;\n" +

                "uniform vec3 u_LightPos1;\n" + //LightPosition in Eye Space
                "uniform vec3 u_LightPos2;\n" + //LightPosition in Eye Space
                "uniform vec3 u_LightPos3;\n" + //LightPosition in Eye Space
                "uniform float u_Ambient;\n" +
                "uniform sampler2D u_Texture;\n" +//The input texture
                "varying vec3 v_Position;\n" + 	  	// Interpolated position for this fragment.
                "varying vec3 v_Normal;\n" + 	  	// Interpolated normal for this fragment.
                "varying vec2 v_TexCoordinate;\n" +// Texture coordinate.
                "void main(){\n" +
                // Calculate diffuse factor for the first light
                "  float distance = length(u_LightPos1-v_Position);\n" +
                "  vec3 lightVector = normalize(u_LightPos1-v_Position);\n" +
                "  float diffuse = 0.5*max(0.0, dot(v_Normal, lightVector));\n" +

                // Calculate diffuse factor for the second light
                "  vec3 lightVector2 = normalize(u_LightPos2-v_Position);\n" +
                "  diffuse = diffuse+0.5*max(0.0, dot(v_Normal, lightVector2));\n" +

                // Calculate diffuse factor for the third light
                "  vec3 lightVector3 = normalize(u_LightPos3-v_Position);\n" +
                "  diffuse = diffuse+0.5*max(0.0, dot(v_Normal, lightVector3));\n" +

                // Get Diffuse Factor
                "  diffuse = min(1.0, u_Ambient + diffuse);\n" +

                // Get color from the texture
                "  vec4 color = texture2D (u_Texture, v_TexCoordinate);\n" +

                // Scale the color by the diffuse factor to get the final lighted color
                "  color.rgb *= diffuse;\n" +

                // Set to the render target
                "  gl_FragColor = color;\n" +
                "}\n";
    }
}
