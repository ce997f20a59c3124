/*
 * Draws one banner image as a textured quad over the preview. The constructor builds the shader
 * program and picks an image resource renderer from the item's resource type. updateRect turns the
 * item's percent rect into surface pixels and has to run again when the surface size changes.
 * render draws the quad only once the image reports ready, and dispose hands cleanup to the
 * resource renderer.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.opengl.GLES20;
import android.graphics.RectF;

import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.datamodel.ImageRecourseType;
import bridaria.com.facemaskingsdk.utils.GLHelper;
import bridaria.com.facemaskingsdk.utils.GLRenderHelper;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import ringid.com.facemaskingsdk.R;

/**
 * Draws a BannerItem (frame or watermark) over the preview, in its bounding rect given in percent
 * of the surface (top measured from the top edge). Images are read from the frames/ assets:
 * fileName.png, fileName/0.png, 1.png, ... for an animation, fileName.gif.
 */
class BannerRenderer {
    final ImageResourceRenderer imageResourceRenderer;
    private final BannerItem bannerItem;
    private final int shaderProgram;
    private final int alphaFactorLoc;
    private final GLRenderHelper renderHelper;
    /**
     * Four corners as x, y pairs, in the same order as the texture coordinates.
     */
    private final float[] vertices = new float[8];
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;

    BannerRenderer(Context context, BannerItem bannerItem, float[] projectionMtrx) {
        this.bannerItem = bannerItem;
        shaderProgram = GLHelper.getShaderProgramm(context, R.raw.vertex_shader, R.raw.fragment_shader_withoutblend);
        alphaFactorLoc = GLES20.glGetUniformLocation(shaderProgram, "u_AlphaFactor");
        renderHelper = new GLRenderHelper(shaderProgram, projectionMtrx);

        TextureRenderer textureRenderer = new TextureRendererNormal();
        textureRenderer.setShaderProgram(shaderProgram);
        String path = "frames/" + bannerItem.fileName;
        if (bannerItem.getResourceType() == ImageRecourseType.PNG) {
            imageResourceRenderer = new PNGRenderer(context, textureRenderer, path);
        } else if (bannerItem.getResourceType() == ImageRecourseType.PNGANIMATION) {
            // Any type other than PNG and PNGANIMATION is drawn as a GIF, and that renderer gets
            // the item itself rather than the asset path.
            imageResourceRenderer = new PNGAnimationRender(context, textureRenderer, path, countImages(context, path));
        } else {
            imageResourceRenderer = new GifAnimationRenderer(context, textureRenderer, bannerItem);
        }

        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Strip order top-left, bottom-left, top-right, bottom-right; texture row 0 is the image top.
        texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(new float[]{0, 0, 0, 1, 1, 0, 1, 1});
    }

    /**
     * The frames of an animation are the files of its folder; the xml gives no count.
     */
    private static int countImages(Context context, String folder) {
        try {
            String[] names = context.getAssets().list(folder);
            // Every entry in the folder counts as a frame, so 0.png to 9.png give 10; a folder
            // that cannot be listed gives 0.
            return names == null ? 0 : names.length;
        } catch (IOException e) {
            return 0;
        }
    }

    void updateRect(int surfaceWidth, int surfaceHeight) {
        RectF rect = bannerItem.boundingRect;
        // Example: rect left 10, right 90, top 5, bottom 25 on a 1080 x 1920 surface gives x 108
        // to 972 and y 1824 for the top down to 1440 for the bottom, since GL's y grows upward.
        float left = rect.left * surfaceWidth / 100f;
        float right = rect.right * surfaceWidth / 100f;
        float top = surfaceHeight - rect.top * surfaceHeight / 100f;
        float bottom = surfaceHeight - rect.bottom * surfaceHeight / 100f;
        vertices[0] = left;
        vertices[1] = top;
        vertices[2] = left;
        vertices[3] = bottom;
        vertices[4] = right;
        vertices[5] = top;
        vertices[6] = right;
        vertices[7] = bottom;
        ((Buffer) vertexBuffer).position(0);
        vertexBuffer.put(vertices);
    }

    void render(int textureUnit) {
        // Nothing is drawn, not even a blank quad, while the image renderer is not ready.
        if (!imageResourceRenderer.ready()) {
            return;
        }
        GLES20.glUseProgram(shaderProgram);
        // Banners are drawn at full opacity.
        GLES20.glUniform1f(alphaFactorLoc, 1f);
        renderHelper.updateVertexAtrrib(vertexBuffer, 2);
        renderHelper.updateTexCoordAtrrib(texCoordBuffer, 2);
        renderHelper.updateProjectionMtrx();
        // Runs before glDrawArrays so whatever it sets on the texture unit is in place when the
        // quad is sampled.
        imageResourceRenderer.render(textureUnit);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Turning the attribute arrays off afterwards keeps the next layer's draw from reading
        // this quad's buffers.
        renderHelper.disableVertexAttrib();
        renderHelper.disableTexCoordAttrib();
    }

    void dispose() {
        imageResourceRenderer.dispose();
    }
}
