/*
 * Combines several mask properties into one renderer. It holds a 2D layer renderer for each
 * RENDER_2D property and forwards every call to each layer in list order. Properties of any other
 * render type get no renderer and are skipped, so they never draw or receive face updates.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.MaskProperty;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

import java.util.ArrayList;

public class MaskResourceRendererMultiLayered implements MaskResourceRenderer {
    ArrayList<MaskProperty> maskProperties;
    ArrayList<MaskResourceRenderer> maskResourceRenderers;

    public MaskResourceRendererMultiLayered(Context con, ArrayList<MaskProperty> maskProperties, float[] projectionMtrx) {
        this.maskProperties = maskProperties;
        maskResourceRenderers = new ArrayList<>();
        MaskProperty maskProperty;
        for (int i = 0; i < maskProperties.size(); i++) {
            maskProperty = maskProperties.get(i);
            if (maskProperty.getRenderType() == MaskProperty.RenderType.RENDER_2D) {
                maskResourceRenderers.add(new MaskResourceRenderer2D(con, maskProperty, projectionMtrx));
            }
        }
    }

    @Override
    public void updateFaceShape(DetectedFaceShape detectedFaceShape, float width, float height, Orientation orientation) {
        for (int i = 0; i < maskResourceRenderers.size(); i++) {
            maskResourceRenderers.get(i).updateFaceShape(detectedFaceShape, width, height, orientation);
        }
    }

    @Override
    public int getImageQuantity() {
        int retVal = 0;
        if (maskResourceRenderers.size() > 0) {
            retVal = maskResourceRenderers.get(0).getImageQuantity();
        }
        return retVal;
    }

    @Override
    public void reset() {
        for (int i = 0; i < maskResourceRenderers.size(); i++) {
            maskResourceRenderers.get(i).reset();
        }
    }

    @Override
    public void dispose() {
        for (int i = 0; i < maskResourceRenderers.size(); i++) {
            maskResourceRenderers.get(i).dispose();
        }
    }

    @Override
    public void render(int textureUnit, YUVGLRender yuvglRender) {
        // Layers draw in property-list order, so each later layer is drawn over the ones before
        // it.
        for (int i = 0; i < maskResourceRenderers.size(); i++) {
            maskResourceRenderers.get(i).render(textureUnit, yuvglRender);
        }
    }
}
