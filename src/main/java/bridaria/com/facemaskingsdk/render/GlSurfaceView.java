package bridaria.com.facemaskingsdk.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class GlSurfaceView extends GLSurfaceView {

    public GlSurfaceView(Context context) {
        super(context);
        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        // we will need a translucent surface
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // RGBA with 8 bits each plus a 16-bit depth buffer and no stencil, to match the
        // translucent surface format.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
    }
}
