/*
 * Picks a layer set afresh on every render from the latest face shape, so the mask switches back
 * and forth as the expression comes and goes.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;

import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;

/**
 * The expression layers while the expression holds, the normal layers otherwise.
 */
public class MaskRendererChangeOnExpression extends MaskRenderer {

    public MaskRendererChangeOnExpression(Context context, FaceMaskItem faceMaskItem, float[] projectionMtrx) {
        super(context, faceMaskItem, projectionMtrx);
    }

    @Override
    MaskResourceRenderer pickMaskRenderer(boolean isOnExpression) {
        // Either set is null when the mask item has no such array; MaskRenderer then draws nothing
        // that frame.
        return isOnExpression ? expressionMaskRenderer : normalMaskRenderer;
    }
}
