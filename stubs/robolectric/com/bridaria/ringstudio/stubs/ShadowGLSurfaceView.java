/*
 * Stand-in for the device display (android.opengl.GLSurfaceView's GL thread and EGL surface),
 * used as a Robolectric shadow: under Robolectric the GL thread never gets a surface, so the
 * renderer would never run. This keeps the renderer and runs its callbacks on the main looper;
 * GLES20 itself stays a no-op.
 * <ul>
 * <li>setRenderer: onSurfaceCreated, then onSurfaceChanged with the surface size.</li>
 * <li>Surface size: the view's size once it is laid out, 640x480 before that; a size change is
 * reported (onSurfaceChanged) before the next draw, as the real view does.</li>
 * <li>requestRender: one onDrawFrame posted to the main looper (requests made before it runs
 * are merged into it, as in RENDERMODE_WHEN_DIRTY).</li>
 * <li>queueEvent: the runnable posted to the main looper.</li>
 * </ul>
 */
package com.bridaria.ringstudio.stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    @RealObject
    private GLSurfaceView realView;
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean drawPending = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        reportSurfaceSize();
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        // The mode is only stored, so frames are drawn only on requestRender, even in
        // RENDERMODE_CONTINUOUSLY, where the real view redraws unasked.
        this.renderMode = renderMode;
    }

    @Implementation
    protected void requestRender() {
        if (renderer == null || drawPending) {
            return;
        }
        drawPending = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                drawPending = false;
                reportSurfaceSize();
                renderer.onDrawFrame(null);
            }
        });
    }

    @Implementation
    protected void queueEvent(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void reportSurfaceSize() {
        int width = realView.getWidth() > 0 ? realView.getWidth() : DEFAULT_WIDTH;
        int height = realView.getHeight() > 0 ? realView.getHeight() : DEFAULT_HEIGHT;
        if (width != surfaceWidth || height != surfaceHeight) {
            surfaceWidth = width;
            surfaceHeight = height;
            renderer.onSurfaceChanged(null, width, height);
        }
    }
}
