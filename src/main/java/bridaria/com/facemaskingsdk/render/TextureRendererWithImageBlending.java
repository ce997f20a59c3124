/*
 * Adds a second, fixed texture to every mask draw: the frame is uploaded and bound as in the
 * parent class, then the blending image is bound on its own unit for the shader.
 */
package bridaria.com.facemaskingsdk.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Like TextureRendererNormal, and also binds a fixed blending image as u_BlendTexture on the unit
 * after the yuv units (see BLEND_TEXTURE_UNIT). The blending image is uploaded once.
 */
public class TextureRendererWithImageBlending extends TextureRendererNormal {
    /**
     * With Y on unit 1 and UV on unit 2 this is unit 3; a mask drawn on unit 3 would have its
     * binding replaced by the blending image.
     */
    static final int BLEND_TEXTURE_UNIT = YUVGLRender.UV_TEXTURE_UNIT + 1;
    private Bitmap blendingBitmap;
    private int blendTextureLocation;
    private int[] blendTextureId = null;

    public TextureRendererWithImageBlending(Bitmap blendingBitmap) {
        this.blendingBitmap = blendingBitmap;
    }

    @Override
    public void setShaderProgram(int shaderProgram) {
        super.setShaderProgram(shaderProgram);
        blendTextureLocation = GLES20.glGetUniformLocation(shaderProgram, "u_BlendTexture");
    }

    @Override
    public void render(Bitmap bitmap, int textureUnit) {
        super.render(bitmap, textureUnit);
        // Activated before createTexture, because createTexture binds the new texture on whichever
        // unit is active and would otherwise replace the mask's texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + BLEND_TEXTURE_UNIT);
        if (blendTextureId == null) {
            blendTextureId = createTexture();
            // The blending image is uploaded only inside this first-use branch; a null image
            // leaves the texture with no image data.
            if (blendingBitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, blendingBitmap, 0);
            }
        }
        // Bound on every call, since other draws may have bound different textures to this unit in
        // between.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, blendTextureId[0]);
        GLES20.glUniform1i(blendTextureLocation, BLEND_TEXTURE_UNIT);
    }
}
