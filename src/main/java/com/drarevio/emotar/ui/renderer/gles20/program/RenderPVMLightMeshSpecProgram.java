/*
 * Draws a textured, lit triangle mesh with OpenGL ES 2.0, combining diffuse light from three
 * positional lights with specular highlights from three fixed directions. Callers set the mesh
 * attributes, texture, matrices, light positions and ambient level through the setters, and call
 * init with a shader program so the attribute and uniform handles are looked up. They then call
 * render, which binds everything and draws the same mesh three times. Each draw uses a different
 * u_AlphaMode value and different depth and blend settings, which separates opaque texels from
 * translucent ones.
 */
package com.drarevio.emotar.ui.renderer.gles20.program;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarevio.emotar.ui.renderer.gles20.base.GLES20ShaderProgram;
import com.drarevio.emotar.ui.renderer.gles20.base.GLES20Texture;
import com.drarevio.emotar.ui.renderer.gles20.base.GLError;
import com.drarevio.emotar.ui.renderer.gles20.base.VertexAttribute;

public class RenderPVMLightMeshSpecProgram extends RenderProgram {
    private static final String TAG = RenderPVMLightMeshSpecProgram.class.getSimpleName();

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

    private int mAlphaModeUniform = -1;
    private int mAmbientUniform = -1;

    private int mAlphaMode = 0; // 0: all fragments, 1: opaque only, 2: translucent only
    /**
     * With the default 0.8, ambient contributes 0.3 * 0.8 = 0.24 to the fragment shader's lighting
     * factor.
     */
    private float mAmbient = 0.8f;

    private GLES20Texture mTexture = null;
    private VertexAttribute mPositions = null;
    private VertexAttribute mNormal = null;
    private VertexAttribute mTexCoordinates = null;

    /**
     * index must be 0, 1 or 2, or the array access throws; the values reach u_LightPos1..3 on the
     * next render and affect only the diffuse term.
     */
    public final void setLightPosition(int index, float x, float y, float z) {
        mLightPositions[index][0] = x;
        mLightPositions[index][1] = y;
        mLightPositions[index][2] = z;
    }

    /**
     * All three attributes feed one draw issued through positions, so they must describe the same
     * number of vertices.
     */
    public final void setMesh(VertexAttribute positions, VertexAttribute normal,
                              VertexAttribute texCoordinates) {
        mPositions = positions;
        mNormal = normal;
        mTexCoordinates = texCoordinates;
    }

    public final void setPosition(VertexAttribute positions) {
        mPositions = positions;
    }

    /**
     * Releases the texture held so far before taking the new one, so this program owns its
     * texture; passing the texture it already holds releases that texture and then keeps it.
     */
    public final void setTexture(GLES20Texture texture) {
        if (mTexture != null) mTexture.release();
        mTexture = texture;
    }

    /**
     * Stores the caller's array by reference, so later edits to it are seen on the next render; if
     * called before init, init overwrites that array with identity.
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
     * render overwrites this with 1, 2 and then 0 on every call, so a value set here before render
     * does not affect the draw, and the value is left at 0 afterwards.
     */
    public final void setAlphaMode(int mode) {
        mAlphaMode = mode;
    }

    /**
     * Each handle is looked up by the exact name declared in the shader sources below, so renaming
     * a shader variable needs the matching string changed here.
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

        mAlphaModeUniform = mGLES20ShaderProgram.getUniform("u_AlphaMode");
        mAmbientUniform = mGLES20ShaderProgram.getUniform("u_Ambient");

        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.setIdentityM(mMVMatrix, 0);
    }

    public void release() {
        mTexture.release();
        mGLES20ShaderProgram.release();
    }

    public void render() {
        // The program is made current before any uniform is set, because glUniform calls apply to
        // the program in use.
        mGLES20ShaderProgram.use();
        mPositions.active(mPositionHandle);
        mNormal.active(mNormalHandle);

        mTexture.active(0, mTextureUniform);
        mTexCoordinates.active(mTexCoordHandle);

        // Pass one keeps only texels whose alpha is exactly 1.0, drawn with the depth mask as it
        // stands, so these surfaces can write depth first.
        setAlphaMode(1);
        GLES20.glUniform1i(mAlphaModeUniform, mAlphaMode);
        GLES20.glUniform1f(mAmbientUniform, mAmbient);

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVMatrix, 0);

        GLES20.glUniform3f(mLightHandle1, mLightPositions[0][0], mLightPositions[0][1],
                mLightPositions[0][2]);
        GLES20.glUniform3f(mLightHandle2, mLightPositions[1][0], mLightPositions[1][1],
                mLightPositions[1][2]);
        GLES20.glUniform3f(mLightHandle3, mLightPositions[2][0], mLightPositions[2][1],
                mLightPositions[2][2]);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Color blends as src*srcAlpha + dst*(1 - srcAlpha) while alpha adds src + dst: a fragment
        // with alpha 0.4 keeps 40% of its color and 60% of what was already there.
        GLES20.glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
                GLES20.GL_ONE, GLES20.GL_ONE);
        mPositions.drawArrays(GLES20.GL_TRIANGLES);

        // Pass two keeps only translucent texels, with depth writes off so overlapping translucent
        // surfaces don't block each other through the depth buffer; depth written in pass one
        // stays in place.
        GLES20.glDepthMask(false);
        setAlphaMode(2);
        GLES20.glUniform1i(mAlphaModeUniform, mAlphaMode);
        mPositions.drawArrays(GLES20.GL_TRIANGLES);

        // Pass three draws every texel again with face culling off and depth writes restored;
        // blending is left enabled and culling left disabled, so the next draw inherits that
        // state.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDepthMask(true);
        setAlphaMode(0);
        GLES20.glUniform1i(mAlphaModeUniform, mAlphaMode);
        mPositions.drawArrays(GLES20.GL_TRIANGLES);
        GLError.check(TAG, "glDrawLightMeshSpecArrays");
    }

    @Override
    protected String getVertexShader() {
        // Normals are multiplied with w = 0, so the model-view translation drops out. The three
        // half vectors come from fixed eye-space directions plus -v_Position, the vector toward
        // the eye, and not from u_LightPos1..3, so moving the lights does not move the highlights.
        return
            "uniform mat4 u_MVPMatrix;\n" +    // A constant representing the combined model/view/projection matrix.
            "uniform mat4 u_MVMatrix;\n" +  // A constant representing the combined model/view matrix.

            "attribute vec4 a_Position;\n" +  // Per-vertex position information we will pass in.
            "attribute vec2 a_TexCoordinate;\n" +   // Per-vertex pixel texture coordinate information we will pass in.
            "attribute vec3 a_Normal;\n" +	  // Per-vertex normal information we will pass in.

            "varying vec3 v_Position;\n" + 	  	// This will be passed into the fragment shader.
            "varying vec3 v_Normal;\n" + 	  	// This will be passed into the fragment shader.
            "varying vec2 v_TexCoordinate;\n" +  // This will be passed into the fragment shader.

            "varying vec3 v_HalfVec1;\n" +
            "varying vec3 v_HalfVec2;\n" +
            "varying vec3 v_HalfVec3;\n" +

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

                // Calculate halfvector for the light
                "  vec3 eyeDir  = (-v_Position);\n" +
                "  vec3 specDir = vec3(0.0, 1.0, -2.0);\n" +
                "  v_HalfVec1 = normalize(specDir+eyeDir);\n" +
                "  specDir = vec3( 1.0, 2.0, -2.0);\n" +
                "  v_HalfVec2 = normalize(specDir+eyeDir);\n" +
                "  specDir = vec3(-1.0, 2.0, -2.0);\n" +
                "  v_HalfVec3 = normalize(specDir+eyeDir);\n" +
            "}\n";
    }

    @Override
    protected String getFragmentShader() {
        // The lighting factor is 0.3*ambient + 0.5*diffuse, and each light adds max(0, N·L), so
        // diffuse can reach 3. With ambient 0.8 and one light facing the surface head-on the
        // factor is 0.24 + 0.5 = 0.74, while three such lights give 1.74, which can push colors
        // above 1. Specular adds at most 0.2 after clamping; with exponent 32 a cosine of 0.9
        // gives about 0.034, keeping highlights narrow. Alpha is never lit, so blending uses the
        // raw texel alpha.
        return
            "#extension GL_OES_standard_derivatives : enable\n" +
            "precision mediump float;\n" +

            "uniform vec3 u_LightPos1;\n" + //LightPosition in Eye Space
            "uniform vec3 u_LightPos2;\n" + //LightPosition in Eye Space
            "uniform vec3 u_LightPos3;\n" + //LightPosition in Eye Space

            "uniform int u_AlphaMode;\n" +
            "uniform float u_Ambient;\n" +

            "uniform sampler2D u_Texture;\n" +//The input texture

            "varying vec3 v_Position;\n" + 	  	// Interpolated position for this fragment.
            "varying vec3 v_Normal;\n" + 	  	// Interpolated normal for this fragment.
            "varying vec2 v_TexCoordinate;\n" +// Texture coordinate.

            "varying vec3 v_HalfVec1;\n" +
            "varying vec3 v_HalfVec2;\n" +
            "varying vec3 v_HalfVec3;\n" +

            "void main(){\n" +
                "  vec4 texColor = texture2D (u_Texture, v_TexCoordinate);\n" +
                "  if (u_AlphaMode == 1 && texColor.a != 1.0) \n" +
                    "     discard;\n" +
                "  \n" +
                "  else if (u_AlphaMode == 2 && texColor.a == 1.0) \n" +
                    "     discard;\n" +
                "  \n" +

                "  vec3 normal = normalize(v_Normal);\n" +

                "  vec3 ambient  = vec3(u_Ambient, u_Ambient, u_Ambient);\n" +
                "  vec3 diffuse  = vec3(0.0, 0.0, 0.0);\n" +
                "  vec3 specular = vec3(0.0, 0.0, 0.0);\n" +

                "  vec3 diffCoef = vec3(1.0, 1.0, 1.0);\n" +
                "  vec3 specCoef = vec3(1.0, 1.0, 1.0);\n" +

                // Calculate diffuse factor for the first light
                "  vec3 lightVector1 = normalize(u_LightPos1-v_Position);\n" +

                "  diffuse += diffCoef * max(0.0, dot(normal, lightVector1));\n" +

                // Calculate diffuse factor for the second light
                "  vec3 lightVector2 = normalize(u_LightPos2-v_Position);\n" +
                "  diffuse += diffCoef * max(0.0, dot(normal, lightVector2));\n" +

                // Calculate diffuse factor for the third light
                "  vec3 lightVector3 = normalize(u_LightPos3-v_Position);\n" +
                "  diffuse += diffCoef * max(0.0, dot(normal, lightVector3));\n" +

                // Specular color
                "  vec3 halfVector = normalize(v_HalfVec1);\n" +
                "  float NdotHV = max(0.0, dot(normal, halfVector));\n" +
                "  specular += specCoef * pow(NdotHV, 32.0);\n" +
                "  halfVector = normalize(v_HalfVec2);\n" +
                "  NdotHV = max(0.0, dot(normal, halfVector));\n" +
                "  specular += specCoef * pow(NdotHV, 32.0);\n" +
                "  halfVector = normalize(v_HalfVec3);\n" +
                "  NdotHV = max(0.0, dot(normal, halfVector));\n" +
                "  specular += specCoef * pow(NdotHV, 32.0);\n" +
                "  specular = clamp(specular, 0.0, 1.0);\n" +

                "  texColor.rgb *= (0.3 * ambient + 0.5 * diffuse);\n" +
                "  texColor.rgb += 0.2 * specular;\n" +

                // Set to the render target
                "  gl_FragColor = texColor;\n" +
            "}\n";
    }
}
