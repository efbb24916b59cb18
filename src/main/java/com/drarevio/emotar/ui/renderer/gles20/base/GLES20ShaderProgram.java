/*
 * Compiles both shader sources, links them into one program, and exposes lookups for attribute and
 * uniform locations. A failed compile or link throws IllegalStateException with the driver's log;
 * on a failed link, the program and both shaders are deleted first. All calls need the GL context
 * to be current on the calling thread.
 */
package com.drarevio.emotar.ui.renderer.gles20.base;

import android.opengl.GLES20;

/**
 * A linked vertex and fragment shader pair. Create it on the GL thread.
 */
public class GLES20ShaderProgram {
    private final int mVertexShader;
    private final int mFragmentShader;
    private final int mProgram;

    public GLES20ShaderProgram(String vertexSource, String fragmentSource) {
        mVertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        mFragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLES20.glAttachShader(mProgram, mFragmentShader);
        GLES20.glLinkProgram(mProgram);
        // A link status of 0 means failure; the log has to be fetched before release deletes the
        // program.
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(mProgram);
            release();
            throw new IllegalStateException("Shader program link failed: " + log);
        }
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Shader compile failed: " + log);
        }
        return shader;
    }

    public int getAttribute(String name) {
        // GL returns -1 when the name is not an active attribute, for example one the linker
        // dropped as unused.
        return GLES20.glGetAttribLocation(mProgram, name);
    }

    public int getUniform(String name) {
        return GLES20.glGetUniformLocation(mProgram, name);
    }

    /**
     * Must come before uniforms are set, since they apply to the program in use.
     */
    public void use() {
        GLES20.glUseProgram(mProgram);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        GLES20.glDeleteShader(mVertexShader);
        GLES20.glDeleteShader(mFragmentShader);
    }
}
