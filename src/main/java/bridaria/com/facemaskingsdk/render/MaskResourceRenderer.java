/*
 * Contract for one mask layer: it is given face geometry each frame, draws with a texture unit and
 * the camera YUV renderer, and can be reset or disposed.
 */
package bridaria.com.facemaskingsdk.render;

import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.Orientation;

public interface MaskResourceRenderer {
    void updateFaceShape(DetectedFaceShape detectedFaceShape, float width, float height, Orientation orientation);

    int getImageQuantity();

    void reset();

    void dispose();

    void render(int textureUnit, YUVGLRender yuvglRender);
}
