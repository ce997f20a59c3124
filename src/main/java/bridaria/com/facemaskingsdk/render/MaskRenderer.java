package bridaria.com.facemaskingsdk.render;

import android.content.Context;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

/**
 * One mask: its normal layers and its expression layers. Both follow the face; the render type
 * decides, frame by frame, which of them is drawn. A layer set that comes back into view starts
 * again from its first frame.
 */
public abstract class MaskRenderer implements MaskResourceRenderer {
    /**
     * Null when the mask item has no property array of that kind; every use checks for null first.
     */
    MaskResourceRendererMultiLayered normalMaskRenderer = null;
    MaskResourceRendererMultiLayered expressionMaskRenderer = null;
    /**
     * The layers drawn by the last render call.
     */
    MaskResourceRenderer activeMaskRenderer = null;
    /**
     * Copied from the last face shape, so render draws the layer set that matches the last
     * updateFaceShape call.
     */
    private boolean isOnExpression = false;

    MaskRenderer(Context context, FaceMaskItem faceMaskItem, float[] projectionMtrx) {
        if (faceMaskItem.normalMaskPropertyArray != null) {
            normalMaskRenderer = new MaskResourceRendererMultiLayered(context, faceMaskItem.normalMaskPropertyArray, projectionMtrx);
        }
        if (faceMaskItem.expressionMaskPropertyArray != null) {
            expressionMaskRenderer = new MaskResourceRendererMultiLayered(context, faceMaskItem.expressionMaskPropertyArray, projectionMtrx);
        }
    }

    /**
     * The layers to draw now, given whether the last face shape shows the expression; may be
     * null when the mask has no such layers.
     */
    abstract MaskResourceRenderer pickMaskRenderer(boolean isOnExpression);

    @Override
    public void updateFaceShape(DetectedFaceShape detectedFaceShape, float width, float height, Orientation orientation) {
        // Both layer sets are placed on the face even when only one is drawn, so a set coming into
        // view is already in position.
        isOnExpression = detectedFaceShape.isOnExpression;
        if (normalMaskRenderer != null) {
            normalMaskRenderer.updateFaceShape(detectedFaceShape, width, height, orientation);
        }
        if (expressionMaskRenderer != null) {
            expressionMaskRenderer.updateFaceShape(detectedFaceShape, width, height, orientation);
        }
    }

    @Override
    public int getImageQuantity() {
        // 0 before the first render and whenever the last pick was null.
        return activeMaskRenderer != null ? activeMaskRenderer.getImageQuantity() : 0;
    }

    @Override
    public void reset() {
        // Both sets go back to their first frame, not only the one being drawn.
        if (normalMaskRenderer != null) {
            normalMaskRenderer.reset();
        }
        if (expressionMaskRenderer != null) {
            expressionMaskRenderer.reset();
        }
    }

    @Override
    public void dispose() {
        if (normalMaskRenderer != null) {
            normalMaskRenderer.dispose();
        }
        if (expressionMaskRenderer != null) {
            expressionMaskRenderer.dispose();
        }
    }

    @Override
    public void render(int textureUnit, YUVGLRender yuvglRender) {
        // A set that was not drawn last time is reset before it is drawn, so it starts from its
        // first frame; the same set picked again keeps playing.
        MaskResourceRenderer picked = pickMaskRenderer(isOnExpression);
        if (picked != null && picked != activeMaskRenderer) {
            picked.reset();
        }
        // Stored even when null, so a set picked after a null pick is reset again.
        activeMaskRenderer = picked;
        if (picked != null) {
            picked.render(textureUnit, yuvglRender);
        }
    }
}
