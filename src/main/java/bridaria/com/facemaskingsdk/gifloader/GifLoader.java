/*
 * Plays a GIF from the app's assets into one shared Bitmap using two background threads.
 * startAnimation starts a loader thread that opens the file into a GifInfoHandle and decodes the
 * first frame. That thread then starts a reader thread that polls a flag every millisecond and
 * decodes the current frame into the bitmap. The render side calls readNextFrame, which advances
 * the frame index once the current frame's duration has passed and sets that flag. The decode runs
 * under the object lock that getCurrentFrame also takes.
 */
package bridaria.com.facemaskingsdk.gifloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import bridaria.com.facemaskingsdk.datamodel.BannerItem;
import bridaria.com.facemaskingsdk.jni_bridge.gif.GifIOException;
import bridaria.com.facemaskingsdk.jni_bridge.gif.GifInfoHandle;
import bridaria.com.facemaskingsdk.utils.AssetReadHelper;

public class GifLoader {

    /**
     * Set by the loader thread only after the first frame is in mBuffer, and read from the render
     * thread, hence volatile.
     */
    public volatile boolean ready = false;
    private BannerItem animationItem;
    private Bitmap mBuffer = null;
    private Context context;
    /**
     * Handoff flag: readNextFrame on the render side sets it, and the reader thread clears it just
     * before it decodes.
     */
    private volatile boolean readNextFrame = false;
    private volatile boolean playing = false;
    private int frameCount = 0;
    private int numOfFrames = 0;
    /**
     * Replaced on each startAnimation; a running reader compares the handle it captured with this
     * field to learn that it has been superseded.
     */
    private volatile GifInfoHandle gifInfoHandle;
    private AssetReadHelper assetReadHelper = new AssetReadHelper();
    /**
     * Wall-clock milliseconds of the last decode, compared against the current frame's duration.
     */
    private long lastFrameReadTime = 0L;

    public GifLoader(Context context) {
        this.context = context;
        gifInfoHandle = new GifInfoHandle();
    }

    //Use getter setters to avoid tearing
    public synchronized Bitmap getCurrentFrame() {
        return mBuffer;
    }

    public int getNumOfFrames() {
        return numOfFrames;
    }

    public void readNextFrame() {

        try {
            // Example: with a frame duration of 100 and the last decode at 1000, a call at 1101
            // advances and one at 1050 does nothing.
            if (System.currentTimeMillis() - lastFrameReadTime > gifInfoHandle.getFrameDuration(frameCount)) {
                // Pre-increments, then wraps: with 3 frames, index 2 becomes 3 % 3 = 0, so the
                // loop restarts.
                frameCount = ++frameCount % numOfFrames;
                readNextFrame = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops any pending decode and rewinds the counter; the bitmap keeps its last pixels until the
     * next decode.
     */
    public void reset() {
        readNextFrame = false;
        frameCount = 0;
    }

    /**
     * Stopping the flag ends the reader loop, or a load still running, and that loop then recycles
     * the native handle.
     */
    public void cleanup() {
        readNextFrame = false;
        playing = false;
        ready = false;
    }

    /**
     * Loading runs on its own thread, so ready stays false until the first frame has been decoded.
     * Each load opens its own handle; a reader still running for an earlier one stops and recycles
     * only that earlier handle.
     */
    public void startAnimation(BannerItem animationItem) {
        this.animationItem = animationItem;
        playing = true;
        gifInfoHandle = new GifInfoHandle();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loadBytes()) {
                    startReading();
                } else {
                    // If all open attempts fail, this load's handle is recycled and ready stays
                    // false.
                    if (!gifInfoHandle.isRecycled())
                        gifInfoHandle.recycle();
                }
            }
        }).start();

    }

    private boolean loadBytes() {
        boolean readyToRead = false;
        int count = 0;
        // Retries up to five times, only on GifIOException; any other exception ends the loader
        // thread.
        while (count < 5 && !readyToRead) {
            count++;
            try {

                byte[] bytes;

                if (!gifInfoHandle.isRecycled())
                    gifInfoHandle.recycle();

                Log.d("Gifloader", "" + animationItem.fileName);
                bytes = assetReadHelper.getBytes(context.getAssets(), "frames/" + animationItem.fileName + ".gif");

                gifInfoHandle.openBytes(bytes);
                readyToRead = true;
                numOfFrames = gifInfoHandle.getNumberOfFrames();
                frameCount = 0;
                // The bitmap matches the GIF's full size and is ARGB_8888 with alpha, so
                // transparent GIF pixels stay transparent.
                mBuffer = Bitmap.createBitmap(gifInfoHandle.getWidth(), gifInfoHandle.getHeight(), Bitmap.Config.ARGB_8888);
                mBuffer.setHasAlpha(true);

            } catch (GifIOException e) {
                e.printStackTrace();
            }
        }


        return readyToRead;
    }

    private void startReading() {

        // Captured so this reader keeps working on, and later recycles, only the handle it was
        // started with.
        final GifInfoHandle handle = gifInfoHandle;

        // The first frame is decoded on the loader thread, so ready turns true only once mBuffer
        // holds real pixels.
        readNextFrameImpl();
        ready = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exits when cleanup clears playing or when a newer startAnimation replaces
                // gifInfoHandle.
                while (playing && handle == gifInfoHandle) {

                    if (readNextFrame) {
                        readNextFrameImpl();
                    }

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!handle.isRecycled())
                    handle.recycle();
            }
        }).start();
    }

    private void readNextFrameImpl() {
        // Cleared before decoding, so a request set during this decode is not lost.
        readNextFrame = false;
        synchronized (this) {
            // At the loop start the bitmap is cleared to transparent, so the first frame starts
            // from a blank bitmap.
            if (frameCount == 0) {
                mBuffer.eraseColor(0);
            }
            gifInfoHandle.seekToFrame(frameCount, mBuffer);
        }
        lastFrameReadTime = System.currentTimeMillis();
    }


}
