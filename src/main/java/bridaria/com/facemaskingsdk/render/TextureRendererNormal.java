package bridaria.com.facemaskingsdk.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads the bitmap to its own texture on every render (animations hand in a new frame each
 * time, a GIF the same bitmap with new pixels) and points u_Texture at that unit.
 */
public class TextureRendererNormal implements TextureRenderer {
    private int textureLocation;
    /**
     * One texture per renderer instance, made on the first render and reused afterwards.
     */
    private int[] textureId = null;

    @Override
    public void setShaderProgram(int shaderProgram) {
        textureLocation = GLES20.glGetUniformLocation(shaderProgram, "u_Texture");
    }

    @Override
    public void render(Bitmap bitmap, int textureUnit) {
        if (textureId == null) {
            textureId = createTexture();
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        // A null or recycled bitmap skips the upload; the texture keeps its last content and is
        // still bound.
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
        // The sampler points at the same unit the texture was just bound to.
        GLES20.glUniform1i(textureLocation, textureUnit);
    }

    /**
     * Created on first use, so it happens on the GL thread.
     */
    static int[] createTexture() {
        // Leaves the new texture bound on the active unit. Linear filtering with edge clamp and no
        // mipmaps lets GLES 2.0 sample bitmaps whose sides are not powers of two.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture;
    }
}
