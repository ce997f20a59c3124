package bridaria.com.facemaskingsdk.jni_bridge.gif;

import android.graphics.Bitmap;

/**
 * One GIF opened by giflib on the native side. Frames are composed there (disposal and
 * transparency honoured) into an ARGB canvas whose pixels are set into the caller's bitmap.
 * A handle with nothing open counts as recycled.
 */
public class GifInfoHandle {

    static {
        // Every native method of this class is in this library. The class fails to load without
        // it.
        System.loadLibrary("dlib");
    }

    /**
     * 0 means no GIF is open, and every getter then returns 0.
     */
    private long gifInfoPtr;

    public synchronized void openBytes(byte[] bytes) throws GifIOException {
        // The previous GIF is freed first, so a handle holds at most one.
        recycle();
        gifInfoPtr = openBytesNative(bytes);
    }

    public synchronized boolean isRecycled() {
        return gifInfoPtr == 0;
    }

    public synchronized void recycle() {
        if (gifInfoPtr != 0) {
            recycleNative(gifInfoPtr);
            gifInfoPtr = 0;
        }
    }

    public synchronized int getNumberOfFrames() {
        return gifInfoPtr == 0 ? 0 : getNumberOfFramesNative(gifInfoPtr);
    }

    public synchronized int getWidth() {
        return gifInfoPtr == 0 ? 0 : getWidthNative(gifInfoPtr);
    }

    public synchronized int getHeight() {
        return gifInfoPtr == 0 ? 0 : getHeightNative(gifInfoPtr);
    }

    /**
     * Milliseconds; 0 for an index outside the GIF.
     */
    public synchronized int getFrameDuration(int index) {
        return gifInfoPtr == 0 ? 0 : getFrameDurationNative(gifInfoPtr, index);
    }

    /**
     * Draws frame index, composed over the frames before it, into buffer's top-left corner.
     */
    public synchronized void seekToFrame(int index, Bitmap buffer) {
        // With nothing open, or no pixels from native, the buffer is left unchanged.
        int[] pixels = gifInfoPtr == 0 ? null : seekToFrameNative(gifInfoPtr, index);
        if (pixels != null) {
            int width = getWidth();
            // The stride is the GIF width, and the copy is clipped to the smaller size. A 200x100
            // GIF into a 150x150 bitmap copies 150x100. The bitmap must be mutable for setPixels.
            buffer.setPixels(pixels, 0, width, 0, 0, Math.min(width, buffer.getWidth()), Math.min(getHeight(), buffer.getHeight()));
        }
    }

    private static native long openBytesNative(byte[] bytes) throws GifIOException;

    private static native void recycleNative(long gifInfoPtr);

    private static native int getNumberOfFramesNative(long gifInfoPtr);

    private static native int getWidthNative(long gifInfoPtr);

    private static native int getHeightNative(long gifInfoPtr);

    private static native int getFrameDurationNative(long gifInfoPtr, int index);

    private static native int[] seekToFrameNative(long gifInfoPtr, int index);
}
