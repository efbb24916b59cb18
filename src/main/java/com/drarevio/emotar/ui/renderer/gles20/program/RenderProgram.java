package com.drarevio.emotar.ui.renderer.gles20.program;

import com.drarevio.emotar.ui.renderer.gles20.base.GLES20ShaderProgram;

/**
 * A shader program and what it draws. Subclasses give the sources and look up their handles in
 * init(GLES20ShaderProgram).
 */
public abstract class RenderProgram {
    protected GLES20ShaderProgram mGLES20ShaderProgram;

    public void init(GLES20ShaderProgram shader) {
        mGLES20ShaderProgram = shader;
    }

    /**
     * Builds the program from this class's sources; call it on the GL thread.
     */
    public final void init() {
        init(new GLES20ShaderProgram(getVertexShader(), getFragmentShader()));
    }

    protected abstract String getVertexShader();

    protected abstract String getFragmentShader();
}
