/*
 * Stand-in: a TextureView that renders OpenGL ES on its own thread, from a library that is not
 * served. Written from its callers (RendererView, FaceRenderer). There is no EGL here: the render
 * thread calls the renderer with null GL objects, so GL output is empty. Once the view has a
 * laid-out size, the thread creates the surface, reports each size change, runs the queued events
 * and draws at the set frame rate until the view leaves its window.
 */
package com.eaglesakura.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLTextureView extends TextureView {
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed(GL10 gl);
    }

    private final ConcurrentLinkedQueue<Runnable> mEvents = new ConcurrentLinkedQueue<>();
    private volatile int mFps = 30;
    private volatile boolean mPaused;
    private RenderThread mRenderThread;

    public GLTextureView(Context context) {
        super(context);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(Renderer renderer) {
        stopRenderThread();
        mRenderThread = new RenderThread(renderer);
        mRenderThread.start();
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    /**
     * Runs the event on the render thread before its next frame.
     */
    public void queueEvent(Runnable event) {
        mEvents.add(event);
    }

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRenderThread();
        super.onDetachedFromWindow();
    }

    private void stopRenderThread() {
        if (mRenderThread != null) {
            mRenderThread.interrupt();
            mRenderThread = null;
        }
    }

    private final class RenderThread extends Thread {
        private final Renderer mRenderer;

        RenderThread(Renderer renderer) {
            super("GLTextureView");
            mRenderer = renderer;
            setDaemon(true);
        }

        @Override
        public void run() {
            boolean created = false;
            int width = 0;
            int height = 0;
            try {
                while (!isInterrupted()) {
                    if (!mPaused && getWidth() > 0 && getHeight() > 0) {
                        if (!created) {
                            mRenderer.onSurfaceCreated(null, null);
                            created = true;
                        }
                        if (getWidth() != width || getHeight() != height) {
                            width = getWidth();
                            height = getHeight();
                            mRenderer.onSurfaceChanged(null, width, height);
                        }
                        Runnable event;
                        while ((event = mEvents.poll()) != null) {
                            event.run();
                        }
                        mRenderer.onDrawFrame(null);
                    }
                    Thread.sleep(1000 / mFps);
                }
            } catch (InterruptedException e) {
                // The view left its window.
            } finally {
                if (created) {
                    mRenderer.onSurfaceDestroyed(null);
                }
            }
        }
    }
}
