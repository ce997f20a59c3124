/*
 * Keeps a mask on its normal layers whatever the face does; the expression flag is passed in but
 * never changes the choice.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;

import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;

/**
 * Always the normal layers.
 */
public class MaskRendererNoExpression extends MaskRenderer {

    public MaskRendererNoExpression(Context context, FaceMaskItem faceMaskItem, float[] projectionMtrx) {
        super(context, faceMaskItem, projectionMtrx);
    }

    @Override
    MaskResourceRenderer pickMaskRenderer(boolean isOnExpression) {
        // Null when the mask has no normal layers, so nothing is drawn.
        return normalMaskRenderer;
    }
}
