/*
 * Draws the detected face's rectangle as a green 3-pixel outline. updateRect and render both lock
 * the vertex buffer, so corners written from another thread never reach a draw half-updated.
 */
package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.opengl.GLES20;

import bridaria.com.facemaskingsdk.utils.GLHelper;
import bridaria.com.facemaskingsdk.utils.GLRenderHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import ringid.com.facemaskingsdk.R;

/**
 * Outline of the detected face rect, drawn as a line loop over the surface.
 */
public class DrawRect {
    private final int shaderProgram;
    private final int colorLoc;
    private final GLRenderHelper renderHelper;
    private final float[] corners = new float[8];
    private final FloatBuffer vertexBuffer;

    public DrawRect(Context context, float[] projectionMtrx) {
        shaderProgram = GLHelper.getShaderProgramm(context, R.raw.vertex_shader, R.raw.fragment_shader_rect);
        colorLoc = GLES20.glGetUniformLocation(shaderProgram, "u_Color");
        renderHelper = new GLRenderHelper(shaderProgram, projectionMtrx);
        vertexBuffer = ByteBuffer.allocateDirect(corners.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * rect is {left, top, right, bottom} in surface pixels with y down; it is flipped against
     * height into GL's y-up surface coordinates.
     */
    public void updateRect(long[] rect, float width, float height) {
        // Corners run left-top, right-top, right-bottom, left-bottom so the line loop walks the
        // edge. Example: rect {100, 200, 300, 500} with height 1920 gives y 1720 for the top and
        // 1420 for the bottom.
        corners[0] = rect[0];
        corners[1] = height - rect[1];
        corners[2] = rect[2];
        corners[3] = height - rect[1];
        corners[4] = rect[2];
        corners[5] = height - rect[3];
        corners[6] = rect[0];
        corners[7] = height - rect[3];
        // Holding the lock across the rewind and put keeps render from sending a half-written set
        // of corners.
        synchronized (vertexBuffer) {
            ((Buffer) vertexBuffer).position(0);
            vertexBuffer.put(corners);
        }
    }

    public void render() {
        GLES20.glUseProgram(shaderProgram);
        // Opaque green.
        GLES20.glUniform4f(colorLoc, 0f, 1f, 0f, 1f);
        synchronized (vertexBuffer) {
            renderHelper.updateVertexAtrrib(vertexBuffer, 2);
            renderHelper.updateProjectionMtrx();
            GLES20.glLineWidth(3f);
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
        }
        renderHelper.disableVertexAttrib();
    }
}
