/*
 * Builds the OpenGL view that draws preview images and masks. It creates an ImageRenderer sized to
 * the image, installs it on a new GlSurfaceView and adds that view to the given ViewGroup. Filter,
 * mask, watermark and frame changes are queued onto the GL thread. Preview bytes, mask vertices,
 * orientation and mask on/off go straight to the renderer on the caller's thread. Because the view
 * renders only when dirty, new data is drawn after requestRender.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

public class FDRenderer {

    private GlSurfaceView glSurfaceView;
    private final ImageRenderer imageRenderer;

    public FDRenderer(Context context, ViewGroup viewGroup, int imageWidth, int imageHeight) {
        imageRenderer = new ImageRenderer(context, imageWidth, imageHeight);
        glSurfaceView = new GlSurfaceView(context);
        glSurfaceView.setRenderer(imageRenderer);
        // GLSurfaceView accepts setRenderMode only after setRenderer, so this order is required.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        viewGroup.addView(glSurfaceView);
    }

    public void drawMask(final DetectedFaceShape faceShape, Orientation orientation) {
        imageRenderer.updateMaskVertices(faceShape,orientation);
    }

    /**
     * Queued so the renderer is changed on the GL thread, outside any frame draw, in the order the
     * calls were made.
     */
    public void setFilter(final ImageFilterType imageFilterType) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                imageRenderer.setFilter(imageFilterType);
            }
        });

    }

    public void changeCameraOrientation(int cameraId) {
        imageRenderer.changeCameraOrientation(cameraId);
    }

    /**
     * Runs on the caller's thread; the bytes are not drawn until requestRender.
     */
    public void drawPreview(byte[] imageBuf) {
        imageRenderer.updateYUVBuffers(imageBuf);
    }

    public void setMaskDrawOff() {
        imageRenderer.setMaskDrawOff();
    }

    public void setMaskDrawOn() {
        imageRenderer.setMaskDrawOn();
    }

    public void requestRender() {
        glSurfaceView.requestRender();
    }

    public void setMaskInfo(final FaceMaskItem faceMaskItem) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                imageRenderer.setMaskInfo(faceMaskItem);
            }
        });

    }

    public void setWaterMarkItem(final BannerItem waterMarkItem) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                imageRenderer.setWaterMarkItem(waterMarkItem);
            }
        });

    }

    public void setFrameItem(final BannerItem frameItem) {

        // A valid item is loaded on the GL thread; a missing item or file name clears the frame
        // there too, in the order of the calls.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (frameItem != null && frameItem.fileName != null)
                    imageRenderer.setFrameItem(frameItem);
                else
                    imageRenderer.clearFrameRendering();
            }
        });

    }


    /**
     * Calls made through the returned renderer skip the GL-thread queue that the setters here use.
     */
    public ImageRenderer getImageRenderer() {
        return imageRenderer;
    }
}
