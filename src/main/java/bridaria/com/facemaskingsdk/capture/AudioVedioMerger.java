/*
 * Muxes the recorded temp video and the chosen audio into a new MP4 at outputPath without
 * re-encoding. Each source gets its own MediaExtractor with one selected track. Both track formats
 * are added to a single MediaMuxer before it starts. The video is copied first because the time of
 * its last sample bounds the audio, so the sound ends where the picture ends. Errors from the
 * media classes come out as IOException, and both extractors and any created muxer are released in
 * finally.
 */
package bridaria.com.facemaskingsdk.capture;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the captured temp video (MaskVideoCapture.getTempVideoPath) and the song's audio, cut to
 * the video's length, into one MP4.
 */
public class AudioVedioMerger {
    /**
     * Each sample is read whole into one buffer of this size (1 MiB), so it bounds the largest
     * sample that can be copied.
     */
    private static final int SAMPLE_BUFFER_SIZE = 1024 * 1024;
    private Context context;

    public AudioVedioMerger(Context context) {
        this.context = context;
    }

    public void mergeAudioWithCapturedVideo(Uri audioUri, String outputPath) throws IOException {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            // Reads the file MaskVideoCapture writes, so merge only after its stop has reported
            // success and the file is closed.
            videoExtractor.setDataSource(MaskVideoCapture.getTempVideoPath(context));
            audioExtractor.setDataSource(context, audioUri, null);
            int videoTrack = selectTrack(videoExtractor, "video/");
            int audioTrack = selectTrack(audioExtractor, "audio/");

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoOutTrack = muxer.addTrack(videoExtractor.getTrackFormat(videoTrack));
            int audioOutTrack = muxer.addTrack(audioExtractor.getTrackFormat(audioTrack));
            // MediaMuxer accepts tracks only before start, so both addTrack calls come first.
            muxer.start();

            long videoEndUs = copySamples(videoExtractor, muxer, videoOutTrack, Long.MAX_VALUE);
            // Example: if the last video sample is at 4,966,666 us, audio samples up to and
            // including that time are copied and the rest are skipped.
            copySamples(audioExtractor, muxer, audioOutTrack, videoEndUs);
            muxer.stop();
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new IOException("Unable to merge audio with the video", e);
        } finally {
            videoExtractor.release();
            audioExtractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (IllegalStateException ignored) {
                    // already failed above
                }
            }
        }
    }

    /**
     * Selects the first track whose mime type starts with the prefix.
     */
    private int selectTrack(MediaExtractor extractor, String mimePrefix) throws IOException {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        throw new IOException("No " + mimePrefix + " track");
    }

    /**
     * Copies the selected track's samples up to endUs and returns the time of the last one copied.
     */
    private long copySamples(MediaExtractor extractor, MediaMuxer muxer, int track, long endUs) {
        ByteBuffer buffer = ByteBuffer.allocate(SAMPLE_BUFFER_SIZE);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Stays 0 for a track with no samples.
        long lastUs = 0;
        while (true) {
            buffer.clear();
            info.size = extractor.readSampleData(buffer, 0);
            info.presentationTimeUs = extractor.getSampleTime();
            // A negative size means the track has no more samples; the time check stops at the
            // first sample past endUs, which for the video (Long.MAX_VALUE) never triggers.
            if (info.size < 0 || info.presentationTimeUs > endUs) {
                return lastUs;
            }
            info.offset = 0;
            // Turns the extractor's sync flag into the key-frame flag the muxer expects.
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            muxer.writeSampleData(track, buffer, info);
            lastUs = info.presentationTimeUs;
            extractor.advance();
        }
    }
}
