/*
 * Draws one 2D mask layer as a textured triangle mesh laid over the detected face. The constructor
 * turns the property's landmarks into texture coordinates and copies its triangle indices into a
 * native buffer. It also picks a texture renderer and an image source: a single PNG, a numbered
 * PNG sequence, or a GIF. Each frame, updateFaceShape rewrites the vertex array from the face and
 * copies it into the direct vertex buffer. Once the image source is ready, render binds the
 * program and YUV textures through the base class, sets the attributes and projection, binds the
 * mask image and issues an indexed draw.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.datamodel.DetectedFaceShape;
import bridaria.com.facemaskingsdk.datamodel.ImageRecourseType;
import bridaria.com.facemaskingsdk.datamodel.LandMark;
import bridaria.com.facemaskingsdk.datamodel.MaskProperty;
import bridaria.com.facemaskingsdk.datamodel.Orientation;
import bridaria.com.facemaskingsdk.utils.ImageUtils;
import bridaria.com.facemaskingsdk.utils.VerticesUpdateHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class MaskResourceRenderer2D extends MaskResourceRendererBase {
    private ImageResourceRenderer imageResourceRenderer;

    /**
     * Holds three floats (x, y, z) per landmark, in landmark order, and VerticesUpdateHelper
     * overwrites it in place on every face update.
     */
    private float[] vertices;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer textureCoordinateBuffer;

    private VerticesUpdateHelper verticesUpdateHelper;

    /**
     * Needs a current GL context on the calling thread, because the base constructor compiles
     * shaders and queries uniform locations.
     */
    public MaskResourceRenderer2D(Context context, MaskProperty maskProperty, float[] projectionMtrx) {
        super(context, maskProperty, projectionMtrx);

        // These buffers are sized from maskProperty.landMarks and triagleIndices, so they rely on
        // the base constructor having stored maskProperty.
        setupVertices();
        setupTexureCoordinates();
        setupIndices();

        verticesUpdateHelper = new VerticesUpdateHelper();
        verticesUpdateHelper.setFaceMaskProperty(this.maskProperty);

        TextureRenderer textureRenderer;
        // A blending image name of one space means no blending image. Any other name is loaded as
        // a bitmap for TextureRendererWithImageBlending.
        if (maskProperty.blendingImageName.equalsIgnoreCase(" ")) {
            textureRenderer = new TextureRendererNormal();
        } else {
            Bitmap bitmap = ImageUtils.createMaskBitmap(maskProperty.blendingImageName, context);
            textureRenderer = new TextureRendererWithImageBlending(bitmap);
        }
        textureRenderer.setShaderProgram(shaderProgram);

        if (maskProperty.getResourceType() == ImageRecourseType.PNG) {
            imageResourceRenderer = new PNGRenderer(context, textureRenderer, maskProperty.fileName);
        } else if (maskProperty.getResourceType() == ImageRecourseType.PNGANIMATION) {
            imageResourceRenderer = new PNGAnimationRender(context, textureRenderer, maskProperty.fileName, maskProperty.imageQuantity);
        } else {
            // Any resource type other than PNG and PNGANIMATION is treated as a GIF and wrapped in
            // a BannerItem that uses the same file name.
            BannerItem bannerItem = new BannerItem();
            bannerItem.fileName = maskProperty.fileName;
            bannerItem.imageRecourseType = ImageRecourseType.GIF;
            imageResourceRenderer = new GifAnimationRenderer(context, textureRenderer, bannerItem);
        }
    }

    @Override
    public void updateFaceShape(DetectedFaceShape detectedFaceShape, float width, float height, Orientation orientation) {
        // Only width is passed to the helper, so the height argument has no effect here.
        verticesUpdateHelper.updateShapeVertices(detectedFaceShape, width, orientation, vertices);
        // GL reads vertexBuffer, not the vertices array, so the new positions must be copied
        // across before the next draw.
        updateVertexBuffer();
    }

    @Override
    public int getImageQuantity() {
        return imageResourceRenderer.getImageQuantity();
    }

    @Override
    public void reset() {
        imageResourceRenderer.reset();
        super.reset();
    }

    @Override
    public void dispose() {
        imageResourceRenderer.dispose();
    }

    @Override
    public void render(int textureUnit, YUVGLRender yuvglRender) {
        // Until the image source is ready the whole frame is skipped, including the program and
        // YUV texture binding.
        if (imageResourceRenderer.ready()) {
            // The base render activates the shader program, sets alpha and binds the YUV textures.
            // The attribute and uniform updates below target that program, so it must run first.
            super.render(textureUnit, yuvglRender);

            renderHelper.updateVertexAtrrib(vertexBuffer, 3);
            renderHelper.updateTexCoordAtrrib(textureCoordinateBuffer, 2);
            renderHelper.updateProjectionMtrx();

            this.imageResourceRenderer.render(textureUnit);

            // The count is the number of indices, not triangles; for example, 12 indices draw 4
            // triangles.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, maskProperty.triagleIndices.size(), GLES20.GL_UNSIGNED_SHORT, indexBuffer);

            renderHelper.disableVertexAttrib();
            renderHelper.disableTexCoordAttrib();
        }
    }

    private void setupVertices() {
        // For example, 10 landmarks give 30 floats and a direct buffer of 120 bytes.
        vertices = new float[maskProperty.landMarks.size() * 3];

        ByteBuffer bbVertice = ByteBuffer.allocateDirect(
                vertices.length * 4);
        // Native byte order is needed for GL to read the direct buffer's floats correctly.
        bbVertice.order(ByteOrder.nativeOrder());
        vertexBuffer = bbVertice.asFloatBuffer();
        // Uploads the still all-zero array, so the buffer has defined contents before the first
        // face update.
        updateVertexBuffer();
    }

    private void updateVertexBuffer() {
        ((Buffer) vertexBuffer).position(0);
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
    }

    private void setupTexureCoordinates() {
        ArrayList<LandMark> landMarks = maskProperty.landMarks;
        float[] coordinates = new float[landMarks.size() * 2];
        int startIndex = 0;

        int length = landMarks.size();

        for (int i = 0; i < length; i++) {
            // Divides by the mask image size to give 0..1 texture space. For example, x 256 on a
            // 512-wide mask gives 0.5, and the float cast keeps the fraction.
            float x = (float) landMarks.get(i).xCord / maskProperty.width;
            float y = (float) landMarks.get(i).yCord / maskProperty.height;
            coordinates[startIndex] = x;
            coordinates[startIndex + 1] = y;
            startIndex += 2;
        }

        ByteBuffer bb = ByteBuffer.allocateDirect(coordinates.length * 4);
        bb.order(ByteOrder.nativeOrder());
        textureCoordinateBuffer = bb.asFloatBuffer();
        textureCoordinateBuffer.put(coordinates);
        ((Buffer) textureCoordinateBuffer).position(0);
    }

    private void setupIndices() {
        ArrayList<Short> triagleIndices = maskProperty.triagleIndices;
        short[] triagleCoordinate = new short[triagleIndices.size()];

        int length = triagleIndices.size();

        for (int i = 0; i < length; i++) {
            // Unboxing each Short would throw on a null entry. GL reads the indices as unsigned
            // shorts.
            triagleCoordinate[i] = triagleIndices.get(i);
        }

        ByteBuffer bb = ByteBuffer.allocateDirect(triagleCoordinate.length * 2);
        bb.order(ByteOrder.nativeOrder());
        indexBuffer = bb.asShortBuffer();
        indexBuffer.put(triagleCoordinate);
        ((Buffer) indexBuffer).position(0);
    }
}
