/*
 * Shared setup and per-frame state for mask layers. The constructor picks a shader pair by blend
 * mode, looks up the alpha and YUV texture uniforms, and builds a GLRenderHelper with the
 * projection matrix. Subclasses call render first each frame: it starts a timer on the first
 * frame, computes alpha, activates the program, and has the YUV renderer bind its textures to the
 * looked-up locations. reset clears the timer and restores the configured alpha, so the fade-in
 * starts over.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.opengl.GLES20;

import bridaria.com.facemaskingsdk.datamodel.BlendMode;
import bridaria.com.facemaskingsdk.datamodel.GLLocationData;
import bridaria.com.facemaskingsdk.datamodel.MaskProperty;
import bridaria.com.facemaskingsdk.utils.GLHelper;
import bridaria.com.facemaskingsdk.utils.GLRenderHelper;

import ringid.com.facemaskingsdk.R;

abstract public class MaskResourceRendererBase implements MaskResourceRenderer {
    protected MaskProperty maskProperty;
    protected float alphaFactor;
    protected int shaderProgram;
    protected int alphaFactorLoc;
    protected GLLocationData glLocationData;
    protected long startTime = 0;

    protected GLRenderHelper renderHelper;

    public MaskResourceRendererBase(Context context, MaskProperty maskProperty, float[] projectionMtrx) {
        this.maskProperty = maskProperty;
        // The property holds alpha on a 0..255 scale; for example, 128 becomes about 0.502.
        this.alphaFactor = (maskProperty.alphaFactor / 255f);

        loadShaders(context);

        renderHelper = new GLRenderHelper(shaderProgram, projectionMtrx);
    }

    @Override
    public void reset() {

        startTime = 0;
        alphaFactor = (maskProperty.alphaFactor / 255f);
    }

    @Override
    public void render(int textureUnit, YUVGLRender yuvglRender) {

        // A startTime of 0 means not started, so the first render after construction or reset
        // starts the fade clock.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // Fade the mask in over the configured time span
        if (maskProperty.isGraduallyVisible) {
            // The +1 keeps the ratio above zero on the first frame. For example, with a fade time
            // of 1000 and alpha 255, 499 ms elapsed gives an interval of 500 and alpha 0.5. From
            // 1000 onward, full alpha 1.0 is kept.
            long timeInterval = System.currentTimeMillis() - startTime + 1;

            float maskIntensity = (maskProperty.alphaFactor / 255f);

            if (timeInterval <= maskProperty.getGraduallyVisibleTime()) {
                maskIntensity = ((float) timeInterval) / maskProperty.getGraduallyVisibleTime()
                        * maskIntensity;

            }

            alphaFactor = maskIntensity;
        }


        GLES20.glUseProgram(shaderProgram);
        GLES20.glUniform1f(alphaFactorLoc, alphaFactor);
        yuvglRender.updateYuvTexture(glLocationData);
    }

    private void loadShaders(Context context) {
        // A blend mode that no branch matches leaves shaderProgram at 0, and the uniform lookups
        // below then run against program 0.
        if (maskProperty.getBlendMode() == BlendMode.NO_BLENDING) {
            shaderProgram = GLHelper.getShaderProgramm(context, R.raw.vertex_shader, R.raw.fragment_shader_withoutblend);
        } else if (maskProperty.getBlendMode() == BlendMode.PAINT) {
            shaderProgram = GLHelper.getShaderProgramm(context, R.raw.vertex_shader_withblend, R.raw.fragment_shader_paint);
        } else if (maskProperty.getBlendMode() == BlendMode.OVERLAY) {
            shaderProgram = GLHelper.getShaderProgramm(context, R.raw.vertex_shader_withblend, R.raw.fragment_shader_overlay);
        }

        // These uniform names must match the names declared in the chosen shader sources, or the
        // lookups return -1.
        alphaFactorLoc = GLES20.glGetUniformLocation(shaderProgram, "u_AlphaFactor");

        glLocationData = new GLLocationData();

        glLocationData.yTextureLocation = GLES20.glGetUniformLocation(shaderProgram, "u_yTexture");
        glLocationData.uvTextureLocation = GLES20.glGetUniformLocation(shaderProgram, "u_uvTexture");

    }
}
