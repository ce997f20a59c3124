package bridaria.com.facemaskingsdk.capture;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;

import bridaria.com.facemaskingsdk.FrameRenderObserver;
import bridaria.com.facemaskingsdk.VideoCaptureException;
import bridaria.com.facemaskingsdk.render.ImageRenderer;
import bridaria.com.facemaskingsdk.utils.ImageUtils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Encodes every frame the renderer draws into an H.264 track of a temp MP4 (see
 * getTempVideoPath) and plays the chosen song while it records. The renderer's GL thread calls
 * update and the UI thread calls stop, so both hold this object's lock.
 */
public class MaskVideoCapture extends FrameRenderObserver {
    private static final String TEMP_VIDEO_FILE_NAME = "capture_temp.mp4";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Only a hint to the encoder. Frames are timed by the clock, not by this rate.
     */
    private static final int FRAME_RATE = 30;
    /**
     * Each dequeue waits at most 10 ms.
     */
    private static final long TIMEOUT_US = 10000;

    private Context context;
    private VideoCaptureListener videoCaptureListener;
    private Uri audioUri;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private MediaPlayer mediaPlayer;
    private int trackIndex;
    private int width, height;
    private byte[] yuvBuf;
    private long startTimeNs;
    /**
     * True only between start and release. update and stop return at once while it is false.
     */
    private boolean recording = false;

    public MaskVideoCapture(ImageRenderer imageRenderer, Context context) {
        this.imageRenderer = imageRenderer;
        this.context = context;
    }

    /**
     * The encoder writes here and AudioVedioMerger reads from here.
     */
    public static String getTempVideoPath(Context context) {
        return new File(context.getCacheDir(), TEMP_VIDEO_FILE_NAME).getPath();
    }

    public void setVideoCaptureListener(VideoCaptureListener videoCaptureListener) {
        this.videoCaptureListener = videoCaptureListener;
    }

    /**
     * A null uri records without a song. Takes effect at the next initializeEncoder.
     */
    public void setAudioPath(Uri audioUri) {
        this.audioUri = audioUri;
    }

    /**
     * Sets up the encoder for the renderer's frame size, the muxer on the temp file and the
     * song's player; on any failure everything is released and the failure is thrown.
     */
    public synchronized void initializeEncoder() throws VideoCaptureException {
        try {
            width = imageRenderer.getFrameWidth();
            height = imageRenderer.getFrameHeight();
            // Planar YUV 4:2:0 is a full Y plane plus two quarter-size chroma planes. At 640x480
            // that is 307200 + 2 * 76800 = 460800 bytes.
            yuvBuf = new byte[width * height * 3 / 2];
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // encodeYUV420P writes planar Y, U, V.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            // Four bits per pixel per second. At 640x480 that is 1,228,800 bps.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // A key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            muxer = new MediaMuxer(getTempVideoPath(context), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Stays -1 until the encoder reports its output format. Until then no sample is
            // written.
            trackIndex = -1;
            if (audioUri != null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, audioUri);
                mediaPlayer.prepare();
            }
        } catch (Exception e) {
            release();
            throw new VideoCaptureException("Unable to start the video encoder", e);
        }
    }

    /**
     * Starts the song and takes every frame drawn from now on.
     */
    public synchronized void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Frame times count from here, so the first frame is near 0 us.
        startTimeNs = System.nanoTime();
        recording = true;
        imageRenderer.addFrameRenderObserver(this);
    }

    public synchronized boolean isReady() {
        return recording;
    }

    /**
     * Gets each drawn frame as RGBA with the bottom row first; encodeYUV420P flips it upright.
     */
    @Override
    public synchronized void update(byte[] imageBuf) {
        if (!recording) {
            return;
        }
        try {
            int index = encoder.dequeueInputBuffer(TIMEOUT_US);
            // No free input buffer: this frame is dropped.
            if (index >= 0) {
                ImageUtils.encodeYUV420P(yuvBuf, imageBuf, width, height);
                ByteBuffer input = encoder.getInputBuffer(index);
                input.clear();
                input.put(yuvBuf);
                // Microseconds since start.
                encoder.queueInputBuffer(index, 0, yuvBuf.length, (System.nanoTime() - startTimeNs) / 1000, 0);
            }
            // Draining after each frame keeps output buffers free, so later frames still get input
            // buffers.
            drain(false);
        } catch (Exception e) {
            release();
            // This runs on the renderer's GL thread, and the listener must be set.
            videoCaptureListener.onFailure(new VideoCaptureException("Unable to encode the video", e));
        }
    }

    /**
     * Ends the stream, writes what the encoder still holds, closes the temp file and reports its
     * path. Does nothing when no recording is running.
     */
    public synchronized void stop() {
        if (!recording) {
            return;
        }
        try {
            int index;
            // End of stream needs an input buffer. Draining meanwhile lets the encoder free one.
            while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                drain(false);
            }
            encoder.queueInputBuffer(index, 0, 0, (System.nanoTime() - startTimeNs) / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // Waits, past empty polls, until the end-of-stream buffer comes out.
            drain(true);
            // If the encoder never reported a format, the muxer was never started and stop throws.
            // The failure is then reported instead.
            muxer.stop();
            // Released before onSuccess, so the file is closed when the listener gets its path.
            release();
            videoCaptureListener.onSuccess(getTempVideoPath(context));
        } catch (Exception e) {
            release();
            videoCaptureListener.onFailure(new VideoCaptureException("Unable to finish the video", e));
        }
    }

    /**
     * Drops a running recording without reporting it and deletes the temp file.
     */
    public synchronized void destroy() {
        release();
        // Also fine when nothing was recorded.
        new File(getTempVideoPath(context)).delete();
    }

    /**
     * Moves the encoder's output into the muxer; without endOfStream it returns as soon as no
     * output is waiting.
     */
    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // With endOfStream set, empty polls repeat until the end-of-stream buffer arrives.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER && !endOfStream) {
                return;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can take tracks only before start. A second format change throws, and
                // update or stop reports it.
                trackIndex = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                // The codec config travels in the track format, not as a sample.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && trackIndex >= 0) {
                    muxer.writeSampleData(trackIndex, encoder.getOutputBuffer(index), info);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        // Safe to call more than once, since each resource is nulled after release.
        recording = false;
        imageRenderer.removeFrameRenderObserver(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            try {
                muxer.release();
            } catch (IllegalStateException ignored) {
                // a started muxer without samples cannot be stopped; its file is dropped anyway
            }
            muxer = null;
        }
    }

    public interface VideoCaptureListener {
        void onSuccess(String filePath);

        void onFailure(VideoCaptureException e);
    }
}
