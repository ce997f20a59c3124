package bridaria.com.facemaskingsdk.render;

import android.graphics.Bitmap;

/**
 * Puts a bitmap on a texture unit of the shader program it is given.
 */
public interface TextureRenderer {
    /**
     * Call with the program before render: render sets the uniforms looked up here.
     */
    void setShaderProgram(int shaderProgram);

    void render(Bitmap bitmap, int textureUnit);
}
