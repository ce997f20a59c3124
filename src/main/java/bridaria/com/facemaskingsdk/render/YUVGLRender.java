package bridaria.com.facemaskingsdk.render;

import android.opengl.GLES20;

import bridaria.com.facemaskingsdk.datamodel.CameraData;
import bridaria.com.facemaskingsdk.datamodel.GLLocationData;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Owns the camera frame as two textures: Y (full size, luminance) and the interleaved VU plane of
 * NV21 (half size, luminance = V, alpha = U). Frames arrive on the camera thread and are uploaded
 * on the GL thread.
 * <p>
 * Shaders map a point of the surface (0..1, y up) to the camera texture through
 * u_CameraTexMatrix, which turns the sensor image upright for the camera in use. The picture is
 * not mirrored, so it matches the detector's landmarks, which are found in the upright picture.
 */
public class YUVGLRender {
    static final int Y_TEXTURE_UNIT = 1;
    static final int UV_TEXTURE_UNIT = 2;

    // Column-major 4x4: (u, v) = M * (x, y, 0, 1).
    // Sensor turned 90 degrees (the usual back camera): u = 1 - y, v = 1 - x.
    private static final float[] SENSOR_90_MATRIX = {0, -1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1};
    // Sensor turned 270 degrees (front cameras, and the Nexus 5X's back camera): u = y, v = x.
    private static final float[] SENSOR_270_MATRIX = {0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    private final int width;
    private final int height;
    private final ByteBuffer yBuffer;
    private final ByteBuffer uvBuffer;
    private boolean newFrame = false;
    private int[] textures = null;
    /**
     * Used until setCameraId is called.
     */
    private float[] cameraTexMatrix = SENSOR_270_MATRIX;
    private final int[] currentProgram = new int[1];

    public YUVGLRender(int width, int height) {
        this.width = width;
        this.height = height;
        // NV21 is width*height bytes of Y followed by width*height/2 bytes of interleaved VU.
        // Example: 640x480 gives 307200 + 153600 bytes. Width and height are taken as even.
        yBuffer = ByteBuffer.allocateDirect(width * height);
        uvBuffer = ByteBuffer.allocateDirect(width * height / 2);
    }

    /**
     * CameraData code of the camera whose frames come next.
     */
    void setCameraId(int cameraId) {
        // Every code other than backCamera takes the 270 mapping.
        cameraTexMatrix = cameraId == CameraData.backCamera ? SENSOR_90_MATRIX : SENSOR_270_MATRIX;
    }

    /**
     * Takes an NV21 frame of width x height; it is uploaded on the next draw.
     */
    synchronized void updateBuffers(byte[] nv21) {
        ((Buffer) yBuffer).position(0);
        // nv21 must hold at least width*height*3/2 bytes, or put throws. Synchronized with
        // uploadFrame, so a half-copied frame is never uploaded.
        yBuffer.put(nv21, 0, width * height);
        ((Buffer) uvBuffer).position(0);
        uvBuffer.put(nv21, width * height, width * height / 2);
        newFrame = true;
    }

    /**
     * GL thread: (re)creates the textures for the current context.
     */
    void createTextures() {
        textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Plane rows are tightly packed; the default 4-byte alignment would misread widths not
        // divisible by 4. This is global GL state and also applies to later uploads.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Puts the held frame into the new textures even if it arrived before they existed.
        newFrame = true;
    }

    /**
     * GL thread: uploads the last frame if a new one came since the previous upload.
     */
    synchronized void uploadFrame() {
        // A frame that arrives before createTextures is kept and uploaded once the textures exist.
        if (!newFrame || textures == null) {
            return;
        }
        ((Buffer) yBuffer).position(0);
        ((Buffer) uvBuffer).position(0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, yBuffer);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        // Each texel holds two bytes (V, U), so the width*height/2 bytes make width/2 x height/2
        // texels.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA, width / 2, height / 2, 0,
                GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, uvBuffer);
        newFrame = false;
    }

    /**
     * Binds Y and UV to their units for the program in use and sets its camera mapping.
     */
    public void updateYuvTexture(GLLocationData glLocationData) {
        // Before createTextures nothing is bound.
        if (textures == null) {
            return;
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + Y_TEXTURE_UNIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(glLocationData.yTextureLocation, Y_TEXTURE_UNIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + UV_TEXTURE_UNIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glUniform1i(glLocationData.uvTextureLocation, UV_TEXTURE_UNIT);

        // The matrix goes to whichever program is current, so call this after glUseProgram; the
        // uniform is looked up again on every call.
        GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, currentProgram, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(currentProgram[0], "u_CameraTexMatrix"),
                1, false, cameraTexMatrix, 0);
    }
}
