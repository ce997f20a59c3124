package bridaria.com.facemaskingsdk.render;

import android.content.Context;

import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;

/**
 * Normal layers; when the expression starts, the expression layers play one cycle (as many frames
 * as their image quantity), then the normal layers come back. An expression held on does not
 * start another cycle; it has to end and start again.
 */
public class MaskRendererOneCycleOnExpression extends MaskRenderer {
    private int cycleFramesLeft = 0;
    private boolean wasOnExpression = false;

    public MaskRendererOneCycleOnExpression(Context context, FaceMaskItem faceMaskItem, float[] projectionMtrx) {
        super(context, faceMaskItem, projectionMtrx);
    }

    @Override
    MaskResourceRenderer pickMaskRenderer(boolean isOnExpression) {
        // Only the start of an expression begins a cycle, and only when there are expression
        // layers. Example: image quantity 5 gives the expression layers for the next 5 render
        // calls.
        if (isOnExpression && !wasOnExpression && expressionMaskRenderer != null) {
            cycleFramesLeft = expressionMaskRenderer.getImageQuantity();
        }
        wasOnExpression = isOnExpression;
        // A cycle once started runs out even if the expression ends early.
        if (cycleFramesLeft > 0) {
            cycleFramesLeft--;
            return expressionMaskRenderer;
        }
        return normalMaskRenderer;
    }
}
