/*
 * Looks up a program's attribute and uniform locations once, then on each draw points them at the
 * caller's buffers and matrix. Each update method enables its attribute array, and the matching
 * disable method turns it off again after the draw.
 */
package bridaria.com.facemaskingsdk.utils;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Attribute and uniform plumbing for a program with a_Position, a_TexCoordinate and u_MVPMatrix.
 * The projection array is read on every updateProjectionMtrx, so changes made to it in place
 * take effect on the next draw.
 */
public class GLRenderHelper {
    private final int positionLoc;
    private final int texCoordLoc;
    private final int mvpMatrixLoc;
    private final float[] projectionMtrx;

    public GLRenderHelper(int shaderProgram, float[] projectionMtrx) {
        this.projectionMtrx = projectionMtrx;
        positionLoc = GLES20.glGetAttribLocation(shaderProgram, "a_Position");
        texCoordLoc = GLES20.glGetAttribLocation(shaderProgram, "a_TexCoordinate");
        // -1 when the program has no such uniform; GL then ignores the matrix upload.
        mvpMatrixLoc = GLES20.glGetUniformLocation(shaderProgram, "u_MVPMatrix");
    }

    public void updateVertexAtrrib(FloatBuffer vertexBuffer, int coordsPerVertex) {
        ((Buffer) vertexBuffer).position(0);
        // glVertexAttribPointer reads from the buffer's current position, so the rewind above
        // matters after an earlier put. Stride 0 means tightly packed: with coordsPerVertex 3, x,
        // y, z floats are read back to back.
        GLES20.glVertexAttribPointer(positionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLoc);
    }

    public void updateTexCoordAtrrib(FloatBuffer texCoordBuffer, int coordsPerVertex) {
        ((Buffer) texCoordBuffer).position(0);
        GLES20.glVertexAttribPointer(texCoordLoc, coordsPerVertex, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
    }

    public void updateProjectionMtrx() {
        // One matrix, not transposed, read as column-major from offset 0.
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, projectionMtrx, 0);
    }

    public void disableVertexAttrib() {
        GLES20.glDisableVertexAttribArray(positionLoc);
    }

    public void disableTexCoordAttrib() {
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }
}
