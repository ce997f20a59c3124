package bridaria.com.facemaskingsdk.render;

import android.content.Context;

import bridaria.com.facemaskingsdk.datamodel.FaceMaskItem;

/**
 * The normal layers until the expression is first seen, the expression layers from then on.
 */
public class MaskRendererChangePermanentlyOnExpression extends MaskRenderer {
    /**
     * Once true it never goes back; only a new instance shows the normal layers again.
     */
    private boolean changed = false;

    public MaskRendererChangePermanentlyOnExpression(Context context, FaceMaskItem faceMaskItem, float[] projectionMtrx) {
        super(context, faceMaskItem, projectionMtrx);
    }

    @Override
    MaskResourceRenderer pickMaskRenderer(boolean isOnExpression) {
        changed = changed || isOnExpression;
        return changed ? expressionMaskRenderer : normalMaskRenderer;
    }
}
