package bridaria.com.facemaskingsdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import bridaria.com.facemaskingsdk.FrameRenderObserver;
import bridaria.com.facemaskingsdk.render.ImageRenderer;
import bridaria.com.facemaskingsdk.utils.AppUtils;
import bridaria.com.facemaskingsdk.utils.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Saves the next frame the renderer draws as a JPEG in DCIM/<app name>.
 */
public class MaskImageCapture extends FrameRenderObserver {
    private Context context;
    private ImageCaptureListener imageCaptureListener;

    public MaskImageCapture(ImageRenderer imageRenderer, Context context) {
        this.imageRenderer = imageRenderer;
        this.context = context;
    }

    public void setImageCaptureListener(ImageCaptureListener imageCaptureListener) {
        this.imageCaptureListener = imageCaptureListener;
    }

    /**
     * The image is taken from the next drawn frame, so nothing is saved until the renderer draws.
     */
    public void captureImage() {
        // The observer removes itself on the first update, so each call saves one image. Calling
        // twice before a draw still saves one image, because the renderer keeps an observer only
        // once.
        imageRenderer.addFrameRenderObserver(this);
    }

    /**
     * Gets the drawn frame as GL reads it: RGBA bytes with the bottom row first.
     */
    @Override
    public void update(byte[] imageBuf) {
        // Removed first, so only this frame is taken even if the renderer draws again.
        imageRenderer.removeFrameRenderObserver(this);
        int width = imageRenderer.getFrameWidth();
        int height = imageRenderer.getFrameHeight();
        // Little-endian ints of RGBA bytes are ABGR; the helper swaps them to ARGB and flips rows.
        int[] rgba = new int[width * height];
        ByteBuffer.wrap(imageBuf).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(rgba);
        Bitmap bitmap = Bitmap.createBitmap(ImageUtils.openglRGBAToAndroidARGB(rgba, width, height), width, height, Bitmap.Config.ARGB_8888);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AppUtils.getApplicationName(context));
        folder.mkdirs();
        // Named by the time in milliseconds.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            if (written) {
                // The listener must be set before the frame is drawn.
                imageCaptureListener.onSuccess(file.getPath());
            } else {
                // This gets the path when compress fails, but gets the exception message on
                // IOException.
                imageCaptureListener.onFailure(file.getPath());
            }
        } catch (IOException e) {
            imageCaptureListener.onFailure(e.getMessage());
        } finally {
            // Runs on success and failure alike.
            bitmap.recycle();
        }
    }

    public interface ImageCaptureListener {
        void onSuccess(String path);

        void onFailure(String error);
    }
}
