/*
 * Keeps one MaskRenderer, chosen from a FaceMaskItem's render type, and forwards each frame's
 * geometry and draw calls to it. setMaskInfo disposes any earlier renderer before it builds the
 * new one. setYuvglRender must be called before render, because render hands the stored
 * YUVGLRender to the mask renderer. updateVertices and render skip the mask while no renderer is
 * set, and the face-rectangle overlay is used only when mDrawRect is non-null.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

/**
 * Holds at most one active mask renderer, picked by the item's render type; frames go to it
 * through render and updateVertices.
 */
public class MaskRendererWrapper {

    private YUVGLRender yuvglRender;

    private Context mContext;

    MaskRenderer maskRenderer = null;

    private DrawRect mDrawRect = null;

    private final boolean drawFaceRectEnabled = false;

    public MaskRendererWrapper(Context context) {
        mContext = context;
    }

    public void createMaskShader() {
    }

    /**
     * Disposes the current renderer first, then builds one that matches the item's render type. A
     * render type that no branch matches leaves maskRenderer null, so later frames draw no mask.
     */
    public void setMaskInfo(FaceMaskItem item, float[] projectionMtrx) {

        if (maskRenderer != null) {
            maskRenderer.dispose();
            maskRenderer = null;
        }

        if (item.getMaskRenderType() == FaceMaskItem.MaskRenderType.NO_EXPRESSION) {
            // A NO_EXPRESSION item without normal mask properties leaves no renderer, so render
            // draws nothing until another item is set.
            if (item.normalMaskPropertyArray != null) {
                maskRenderer = new MaskRendererNoExpression(mContext, item, projectionMtrx);
            }
        } else if (item.getMaskRenderType() == FaceMaskItem.MaskRenderType.ON_EXPRESSION_ONE_CYCLE) {
            maskRenderer = new MaskRendererOneCycleOnExpression(mContext, item, projectionMtrx);
        } else if (item.getMaskRenderType() == FaceMaskItem.MaskRenderType.ON_EXPRESSION_CHANGE_MASK) {
            maskRenderer = new MaskRendererChangeOnExpression(mContext, item, projectionMtrx);
        } else if (item.getMaskRenderType() ==
                FaceMaskItem.MaskRenderType.ON_EXPRESSION_CHANGE_MASK_PARMANENTLY) {
            maskRenderer = new MaskRendererChangePermanentlyOnExpression(mContext, item, projectionMtrx);
        }
    }

    public void setYuvglRender(YUVGLRender yuvglRender) {
        this.yuvglRender = yuvglRender;
    }

    /**
     * The face-rectangle overlay is drawn after the mask, in the same GL pass, using the texture
     * unit given by the caller.
     */
    void render(int textureUnit) {
        if (maskRenderer != null) {
            maskRenderer.render(textureUnit, yuvglRender);
        }
        if (mDrawRect != null) {
            mDrawRect.render();
        }
    }

    /**
     * detectedFaceShape must be non-null while mDrawRect is set, because its face rectangle is
     * read here.
     */
    public void updateVertices( DetectedFaceShape detectedFaceShape, float width, float height, Orientation orientation) {

        if (maskRenderer != null) {
            maskRenderer.updateFaceShape(detectedFaceShape, height, width, orientation);
        }

        if (mDrawRect != null) {
            mDrawRect.updateRect( detectedFaceShape.getFaceRect(), width, height);
        }

    }
}
