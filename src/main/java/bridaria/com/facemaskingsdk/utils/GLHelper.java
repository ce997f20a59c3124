/*
 * Turns GLSL kept as raw resources into a linked program: each source is read as text, compiled
 * into a shader, attached and linked, with every compile or link failure logged and reported as 0.
 * All calls need a current GL context on the calling thread.
 */
package bridaria.com.facemaskingsdk.utils;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds GL shader programs from GLSL sources kept in raw resources.
 */
public class GLHelper {
    private static final String TAG = "GLHelper";

    /**
     * Compiles both shaders and links them; returns 0 when compiling or linking fails. Several
     * fragment sources are joined in order into one fragment shader.
     */
    public static int getShaderProgramm(Context context, int vertexShaderRawId, int... fragmentShaderRawIds) {
        StringBuilder fragmentSource = new StringBuilder();
        for (int fragmentShaderRawId : fragmentShaderRawIds) {
            // The newline keeps the last line of one source from running into the first line of
            // the next.
            fragmentSource.append(readRawText(context, fragmentShaderRawId)).append('\n');
        }
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, readRawText(context, vertexShaderRawId));
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource.toString());
        // Both compiles run before this check, so the log shows errors from the vertex and
        // fragment sources in the same call.
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // The program keeps the compiled code, so the shader objects can go.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Link errors, such as a varying the two stages declare differently, only show up here;
        // the program is deleted and 0 returned, just as for a compile failure.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed shader is deleted here and 0 returned, which getShaderProgramm takes as its
        // failure signal.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    private static String readRawText(Context context, int rawId) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = context.getResources().openRawResource(rawId);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
        } catch (IOException e) {
            // A read error is logged and the bytes read so far are kept, so the compile step then
            // logs the broken source.
            Log.e(TAG, "cannot read shader " + rawId, e);
        }
        // Decoded with the platform default charset, which on Android is UTF-8.
        return outputStream.toString();
    }
}
