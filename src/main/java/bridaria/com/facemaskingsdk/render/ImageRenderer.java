/*
 * Runs on GLSurfaceView's render thread and composes each frame in layers. The latest camera frame
 * goes through a filter program on a full-surface quad. Then, with blending on, come the face
 * mask, the frame banner and the watermark, all on texture unit 0. Other threads hand in camera
 * buffers, face shapes, filter choices and capture observers. Face data passes under this object's
 * lock and is applied at the start of the next draw. After the layers are drawn, the surface is
 * read back and given to the registered observers.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import bridaria.com.facemaskingsdk.FrameRenderObserver;
import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.GLLocationData;
import bridaria.com.facemaskingsdk.datamodel.Orientation;
import bridaria.com.facemaskingsdk.utils.GLHelper;
import bridaria.com.facemaskingsdk.utils.GLRenderHelper;
import bridaria.com.facemaskingsdk.utils.TransformationHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ringid.com.facemaskingsdk.R;

/**
 * Draws each frame: the camera image through the current filter, the mask when it is on, the
 * frame overlay and the watermark; then hands the drawn pixels to the capture observers.
 * Surface coordinates are pixels with the origin at the bottom left (orthographic projection over
 * the surface size); detector landmarks are mapped onto the surface with TransformationHelper.
 */
public class ImageRenderer implements GLSurfaceView.Renderer {
    /**
     * All overlay layers are given this one unit; they are drawn one after another.
     */
    private static final int OVERLAY_TEXTURE_UNIT = 0;
    // The whole surface in clip space, as a triangle strip.
    private static final float[] SURFACE_QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};

    private final Context mContext;
    private final int mImageWidth;
    private final int mImageHeight;
    /**
     * Written in onSurfaceChanged on the GL thread and read from other threads (face mapping,
     * capture sizes), hence volatile.
     */
    private volatile int mSurfaceWidth;
    private volatile int mSurfaceHeight;
    /**
     * Filled by orthoM in onSurfaceChanged and passed by reference to the mask and banner layers.
     */
    private final float[] projectionMtrx = new float[16];
    /**
     * The camera quad is already in clip space, so its program gets the identity instead of the
     * projection.
     */
    private final float[] identityMtrx = new float[16];
    private final FloatBuffer quadBuffer;

    private final YUVGLRender yuvglRender;
    final MaskRendererWrapper maskRendererWrapper;
    private FaceMaskItem faceMaskItem = null;
    private volatile boolean maskDrawOn = false;
    /**
     * surfaceFaceShape, faceOrientation and faceShapeChanged are read and written only under this
     * object's lock.
     */
    private DetectedFaceShape surfaceFaceShape = null;
    private Orientation faceOrientation;
    private boolean faceShapeChanged = false;

    volatile ImageFilterType imageFilterType = ImageFilterType.NORMAL;
    /**
     * Starts true so the first draw builds a filter program.
     */
    private volatile boolean filterChanged = true;
    int filterProgram = 0;
    private GLLocationData filterLocationData;
    private GLRenderHelper filterRenderHelper;

    /**
     * The draw and resize code copy these fields to a local once, so a single frame uses a single
     * renderer even if the field is swapped.
     */
    volatile BannerRenderer frameRenderer = null;
    volatile BannerRenderer waterMarkRenderer = null;
    /**
     * Kept so onSurfaceCreated can rebuild the layers for a new GL context.
     */
    private BannerItem frameItem = null;
    private BannerItem waterMarkItem = null;

    /**
     * Guarded by its own lock, separate from the face-data lock.
     */
    private final ArrayList<FrameRenderObserver> frameRenderObservers = new ArrayList<>();
    /**
     * Readback buffer, reused across frames while the surface size stays the same.
     */
    private byte[] pixels;

    /**
     * imageWidth x imageHeight is the camera preview size (NV21 frames of that size).
     */
    public ImageRenderer(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        yuvglRender = new YUVGLRender(imageWidth, imageHeight);
        maskRendererWrapper = new MaskRendererWrapper(context);
        maskRendererWrapper.setYuvglRender(yuvglRender);
        Matrix.setIdentityM(identityMtrx, 0);
        Matrix.setIdentityM(projectionMtrx, 0);
        quadBuffer = ByteBuffer.allocateDirect(SURFACE_QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quadBuffer.put(SURFACE_QUAD);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Textures hold premultiplied alpha (Android bitmaps).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        yuvglRender.createTextures();
        // The old program id belongs to the lost context, so it is forgotten rather than deleted.
        filterProgram = 0;
        filterChanged = true;
        // A new context has none of the old GL objects: rebuild what is in use.
        if (faceMaskItem != null) {
            setMaskInfo(faceMaskItem);
        }
        if (frameItem != null) {
            setFrameItem(frameItem);
        }
        if (waterMarkItem != null) {
            setWaterMarkItem(waterMarkItem);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // Changed in place: the mask layers' render helpers hold this array.
        Matrix.orthoM(projectionMtrx, 0, 0, width, 0, height, -1, 1);
        BannerRenderer frame = frameRenderer;
        if (frame != null) {
            // Banner rects are percentages of the surface, so they are recomputed for the new
            // size.
            frame.updateRect(width, height);
        }
        BannerRenderer waterMark = waterMarkRenderer;
        if (waterMark != null) {
            waterMark.updateRect(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The program is built here because GL calls must run on the GL thread.
        if (filterChanged) {
            loadFilterProgram();
        }
        synchronized (this) {
            // Two shapes posted between draws leave only the second to be applied.
            if (faceShapeChanged) {
                maskRendererWrapper.updateVertices(surfaceFaceShape, mSurfaceWidth, mSurfaceHeight, faceOrientation);
                faceShapeChanged = false;
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        yuvglRender.uploadFrame();
        GLES20.glUseProgram(filterProgram);
        yuvglRender.updateYuvTexture(filterLocationData);
        // With the identity projection, this quad covers the whole viewport.
        filterRenderHelper.updateVertexAtrrib(quadBuffer, 2);
        filterRenderHelper.updateProjectionMtrx();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        filterRenderHelper.disableVertexAttrib();

        // Later layers land on top: the watermark covers the frame, which covers the mask, which
        // covers the camera image.
        if (maskDrawOn) {
            maskRendererWrapper.render(OVERLAY_TEXTURE_UNIT);
        }
        BannerRenderer frame = frameRenderer;
        if (frame != null) {
            frame.render(OVERLAY_TEXTURE_UNIT);
        }
        BannerRenderer waterMark = waterMarkRenderer;
        if (waterMark != null) {
            waterMark.render(OVERLAY_TEXTURE_UNIT);
        }

        // Read back after all layers, so captures include the mask and banners.
        handFrameToObservers();
    }

    /**
     * The camera program of the current filter: vertex_shader_camera with camera_color and
     * filter_<type name>.
     */
    private void loadFilterProgram() {
        // Cleared before building, so a setFilter that lands during the build sets it again and
        // the next draw rebuilds.
        filterChanged = false;
        if (filterProgram != 0) {
            GLES20.glDeleteProgram(filterProgram);
        }
        // Example: type NORMAL looks up the raw resource filter_normal.
        int fragmentShaderId = mContext.getResources().getIdentifier(
                "filter_" + imageFilterType.name().toLowerCase(Locale.US), "raw", mContext.getPackageName());
        filterProgram = GLHelper.getShaderProgramm(mContext, R.raw.vertex_shader_camera, R.raw.camera_color, fragmentShaderId);
        filterLocationData = new GLLocationData();
        filterLocationData.yTextureLocation = GLES20.glGetUniformLocation(filterProgram, "u_yTexture");
        filterLocationData.uvTextureLocation = GLES20.glGetUniformLocation(filterProgram, "u_uvTexture");
        filterRenderHelper = new GLRenderHelper(filterProgram, identityMtrx);
    }

    private void handFrameToObservers() {
        ArrayList<FrameRenderObserver> observers;
        synchronized (frameRenderObservers) {
            // With no observers the costly glReadPixels call is skipped.
            if (frameRenderObservers.isEmpty()) {
                return;
            }
            // A copy, so observers may remove themselves while being told.
            observers = new ArrayList<>(frameRenderObservers);
        }
        int width = mSurfaceWidth;
        int height = mSurfaceHeight;
        // RGBA takes 4 bytes a pixel, so a 1080 x 1920 surface needs 8,294,400 bytes.
        if (pixels == null || pixels.length != width * height * 4) {
            pixels = new byte[width * height * 4];
        }
        // GL's origin is bottom-left, so the first row in the bytes is the bottom row of the
        // picture.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels));
        for (FrameRenderObserver observer : observers) {
            // All observers get the same array, which the next frame overwrites.
            observer.update(pixels);
        }
    }

    public void addFrameRenderObserver(FrameRenderObserver frameRenderObserver) {
        synchronized (frameRenderObservers) {
            // An observer added twice is still told only once per frame.
            if (!frameRenderObservers.contains(frameRenderObserver)) {
                frameRenderObservers.add(frameRenderObserver);
            }
        }
    }

    public void removeFrameRenderObserver(FrameRenderObserver frameRenderObserver) {
        synchronized (frameRenderObservers) {
            frameRenderObservers.remove(frameRenderObserver);
        }
    }

    public int getFrameWidth() {
        // Frame size equals surface size because the whole surface is read back; it is 0 before
        // the first onSurfaceChanged.
        return mSurfaceWidth;
    }

    public int getFrameHeight() {
        return mSurfaceHeight;
    }

    /**
     * Caller's thread: maps the detector's landmarks and face rect onto the surface; the mask
     * layers take them on the next draw.
     */
    public void updateMaskVertices(DetectedFaceShape detectedFaceShape, Orientation orientation) {
        Point[] landmarks = detectedFaceShape.getLandmarks();
        Point[] surfacePoints = new Point[landmarks.length];
        for (int i = 0; i < landmarks.length; i++) {
            // Each point is copied so the detector's shape is left unchanged.
            surfacePoints[i] = new Point(landmarks[i]);
            TransformationHelper.transformLandmarkPoint(surfacePoints[i], orientation,
                    mSurfaceWidth, mSurfaceHeight, mImageWidth, mImageHeight);
        }
        // The rect and every landmark go through the same orientation and image-to-surface
        // mapping.
        long[] surfaceRect = TransformationHelper.transformRectangle(detectedFaceShape.getFaceRect(), orientation,
                mSurfaceWidth, mSurfaceHeight, mImageWidth, mImageHeight);
        DetectedFaceShape faceShape = new DetectedFaceShape(surfaceRect, surfacePoints);
        faceShape.isOnExpression = detectedFaceShape.isOnExpression;
        // The three fields change together, so a draw never pairs a new shape with an old
        // orientation.
        synchronized (this) {
            surfaceFaceShape = faceShape;
            faceOrientation = orientation;
            faceShapeChanged = true;
        }
    }

    /**
     * GL thread. The filter's program is built on the next draw.
     */
    public void setFilter(ImageFilterType imageFilterType) {
        this.imageFilterType = imageFilterType;
        // The type is written before the flag; both are volatile, so a draw that sees the flag
        // also sees the new type.
        filterChanged = true;
    }

    /**
     * CameraData code of the camera the frames come from.
     */
    public void changeCameraOrientation(int cameraId) {
        yuvglRender.setCameraId(cameraId);
    }

    public void updateYUVBuffers(byte[] imageBuf) {
        yuvglRender.updateBuffers(imageBuf);
    }

    public void setMaskDrawOff() {
        maskDrawOn = false;
    }

    public void setMaskDrawOn() {
        maskDrawOn = true;
    }

    /**
     * GL thread. The new mask takes the last face at once.
     */
    public void setMaskInfo(FaceMaskItem faceMaskItem) {
        this.faceMaskItem = faceMaskItem;
        maskRendererWrapper.setMaskInfo(faceMaskItem, projectionMtrx);
        synchronized (this) {
            // Set only when a face is known, so the new mask gets vertices on the next draw
            // without waiting for another detection.
            faceShapeChanged = surfaceFaceShape != null;
        }
    }

    /**
     * GL thread; a null item removes the watermark.
     */
    public void setWaterMarkItem(BannerItem waterMarkItem) {
        this.waterMarkItem = waterMarkItem;
        BannerRenderer old = waterMarkRenderer;
        // The new renderer is published before the old one is disposed.
        waterMarkRenderer = waterMarkItem != null ? createBannerRenderer(waterMarkItem) : null;
        if (old != null) {
            old.dispose();
        }
    }

    /**
     * GL thread.
     */
    public void setFrameItem(BannerItem frameItem) {
        this.frameItem = frameItem;
        BannerRenderer old = frameRenderer;
        frameRenderer = createBannerRenderer(frameItem);
        if (old != null) {
            old.dispose();
        }
    }

    public void clearFrameRendering() {
        // Cleared so a new GL context does not rebuild the frame.
        frameItem = null;
        BannerRenderer old = frameRenderer;
        frameRenderer = null;
        if (old != null) {
            old.dispose();
        }
    }

    private BannerRenderer createBannerRenderer(BannerItem bannerItem) {
        BannerRenderer bannerRenderer = new BannerRenderer(mContext, bannerItem, projectionMtrx);
        // Uses the current surface size, which is 0 before the first onSurfaceChanged; that call
        // sets the rect again.
        bannerRenderer.updateRect(mSurfaceWidth, mSurfaceHeight);
        return bannerRenderer;
    }
}
