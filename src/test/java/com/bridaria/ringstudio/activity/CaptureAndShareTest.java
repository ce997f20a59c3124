/*
 * Covers the capture button and the share screen from end to end. A tap saves one photo, a long
 * hold records video through the SDK, and the result opens ShareActivity or an error dialog. Each
 * test must call launch first: it builds MainActivity with permissions and a front camera, waits
 * for the loading spinner to go and draws one frame. Looper time moves with idle(ms), so
 * long-press and ring timers fire without real waiting. Blank camera frames make the renderer
 * draw, and shadow codecs, players and extractors configured per test answer the media calls.
 */
package com.bridaria.ringstudio.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import bridaria.com.facemaskingsdk.capture.MaskVideoCapture;
import bridaria.com.facemaskingsdk.render.ImageRenderer;
import bridaria.com.facemaskingsdk.utils.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureAndShareTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TestDevice.registerFrontCamera();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View spinner = activity.findViewById(R.id.progressBar_layout);
        // Polls with real sleeps for up to about a minute, draining due looper tasks each round;
        // if the spinner never goes, the loop ends quietly.
        for (int i = 0; i < 1200 && spinner.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            idle(0);
        }
        drawFrame();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A camera frame reaches the SDK and the renderer draws it. */
    private void drawFrame() throws Exception {
        Camera camera = TestDevice.field(TestDevice.field(activity, "cameraDataSource"), "camera");
        // All-zero bytes sized for one 640x480 NV21 frame, 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        idle(0);
    }

    private void touchCaptureButton(int action) {
        long now = SystemClock.uptimeMillis();
        // A touch at (5, 5) inside the button, with down time and event time both now and meta
        // state 0.
        activity.findViewById(R.id.captureButton).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private ImageRenderer renderer() throws Exception {
        return TestDevice.field(TestDevice.field(activity.faceMasking, "fdRenderer"), "imageRenderer");
    }

    /** Press, hold until the long press starts recording, and draw three frames. */
    private int holdAndRecord() throws Exception {
        ImageRenderer renderer = renderer();
        int size = renderer.getFrameWidth() * renderer.getFrameHeight() * 3 / 2;
        // Input and output buffers hold one frame each and the codec copies input to output
        // unchanged, so each drawn frame adds exactly size bytes; a 640x480 frame gives 460800
        // bytes, and three give 1382400.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(size, size, (in, out) -> out.put(in)));
        touchCaptureButton(MotionEvent.ACTION_DOWN);
        // 600 ms of looper time lets the long press fire, and the recorder ring must be showing
        // after it.
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recorderBtn_container_root).getVisibility());
        for (int i = 0; i < 3; i++) {
            drawFrame();
        }
        // The temp path is derived from the activity, so this call finds the file that the
        // recording writes.
        File temp = new File(MaskVideoCapture.getTempVideoPath(activity));
        // the pass-through encoder hands the YUV frames on: black is Y 16 and 3 frames were written
        assertEquals(3L * size, temp.length());
        assertEquals(16, Files.readAllBytes(temp.toPath())[0]);
        return size;
    }

    @Test
    public void tapSavesTheNextFrameAsAnImageAndTheShareScreenShowsIt() throws Exception {
        launch();
        touchCaptureButton(MotionEvent.ACTION_DOWN);
        // A down followed by an up with no time between counts as a tap, not a hold.
        touchCaptureButton(MotionEvent.ACTION_UP);
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.captureButton).getVisibility());
        // No screen has started yet, because the photo comes from the next drawn frame.
        assertNull(shadowOf(activity).getNextStartedActivity());

        drawFrame();
        // Drawing that frame saves the image and starts the share screen.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The image path travels in the capture_video_path extra, and capture_image true marks it
        // as a photo.
        assertTrue(share.getBooleanExtra("capture_image", false));
        File image = new File(share.getStringExtra("capture_video_path"));
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AppUtils.getApplicationName(activity));
        assertEquals(dcim, image.getParentFile());
        // The saved image is as wide as the renderer's frame.
        assertEquals(renderer().getFrameWidth(), BitmapFactory.decodeStream(new FileInputStream(image)).getWidth());

        // The share screen is built from the same intent that the main screen sent.
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        View viewImage = shareActivity.findViewById(R.id.viewImage);
        assertEquals(View.VISIBLE, viewImage.getVisibility());
        assertTrue(viewImage.getBackground() instanceof BitmapDrawable);
        assertEquals(View.GONE, shareActivity.findViewById(R.id.ViewVideo).getVisibility());
        // The share list's adapter keeps an intent whose type follows the kind of capture, image
        // here.
        assertEquals("image/*", TestDevice.<Intent>field(((RecyclerView) shareActivity.findViewById(R.id.shareRV)).getAdapter(), "intent").getType());
    }

    @Test
    public void holdingRecordsWithTheSongPlayingAndSavesVideoWithTheSongsAudio() throws Exception {
        launch();
        activity.findViewById(R.id.txtview_music_name).performClick();
        // A song is picked through an activity started for result; answering it with position 0
        // and type 0 sets the activity's song uri.
        Intent songList = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(songList, Activity.RESULT_OK, new Intent().putExtra("SONG_POSITION", 0).putExtra("SONG_TYPE", 0));
        Uri song = activity.uri;
        byte[] videoTrack = new byte[3000];
        byte[] audioTrack = new byte[1000];
        Arrays.fill(videoTrack, (byte) 'v');
        Arrays.fill(audioTrack, (byte) 'a');
        // The song reports 30000 ms and no preparation delay, and its extractor yields one audio
        // track of 1000 'a' bytes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, song), new ShadowMediaPlayer.MediaInfo(30000, 0));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, song), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), audioTrack);
        // the run's stand-in for reading the finished temp MP4 back
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(MaskVideoCapture.getTempVideoPath(activity)),
                MediaFormat.createVideoFormat("video/avc", 640, 480), videoTrack);

        holdAndRecord();
        MediaPlayer player = TestDevice.field(TestDevice.field(activity.faceMasking, "maskVideoCapture"), "mediaPlayer");
        // With a song picked, the capture's media player is playing while recording runs.
        assertTrue(player.isPlaying());
        idle(1500);
        // After 1500 ms of a 30000 ms song, the ring's angle lies strictly between 0 and 360,
        // neither empty nor full.
        float angle = TestDevice.field(activity.findViewById(R.id.recorderBtn), "angle");
        assertTrue(angle > 0 && angle < 360);
        touchCaptureButton(MotionEvent.ACTION_UP);
        idle(0);

        // Releasing the button ends the player, removes the temp file and opens the share screen
        // with a video.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(new File(MaskVideoCapture.getTempVideoPath(activity)).exists());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertFalse(share.getBooleanExtra("capture_image", true));
        byte[] saved = Files.readAllBytes(new File(share.getStringExtra("capture_video_path")).toPath());
        // The saved file must be the 3000 video bytes followed by the 1000 audio bytes, 4000 in
        // all, so the song's audio is joined onto the recorded video.
        byte[] expected = Arrays.copyOf(videoTrack, 4000);
        System.arraycopy(audioTrack, 0, expected, 3000, 1000);
        assertArrayEquals(expected, saved);
    }

    @Test
    public void aFullRingStopsTheRecordingAndWithoutASongTheVideoIsSavedAlone() throws Exception {
        launch();
        int size = holdAndRecord();
        // Idling for the button's own duration fills the ring, which ends the recording the way a
        // release does.
        idle(TestDevice.<Integer>field(activity.findViewById(R.id.recorderBtn), "duration"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertFalse(share.getBooleanExtra("capture_image", true));
        // Without a song, the saved file holds only the three pass-through frames.
        assertEquals(3L * size, new File(share.getStringExtra("capture_video_path")).length());
        assertEquals(View.GONE, activity.findViewById(R.id.recorderBtn_container_root).getVisibility());
    }

    @Test
    public void aVideoThatCannotBeCopiedToTheSaveFolderShowsTheDialogInsteadOfTheShareScreen() throws Exception {
        launch();
        File dcim = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AppUtils.getApplicationName(activity));
        dcim.delete();
        dcim.getParentFile().mkdirs();
        // A plain file sitting at the save folder's path keeps the video from being copied there.
        assertTrue(dcim.createNewFile()); // a file where the save folder should be
        holdAndRecord();
        idle(TestDevice.<Integer>field(activity.findViewById(R.id.recorderBtn), "duration"));
        // No share screen starts; the error dialog comes up instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unable to save video. Please try again", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anEncoderThatFailsToStartShowsTheDialogAndOkResetsTheControls() throws Exception {
        launch();
        // The encoder's configure step throws, so recording cannot start.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(512, 512, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                throw new IllegalArgumentException("unsupported size");
            }
        }));
        touchCaptureButton(MotionEvent.ACTION_DOWN);
        // The failure shows only after the long press fires at 600 ms of looper time.
        idle(600);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unable to save video. Please try again", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // OK on the dialog must bring back the capture button and hide the ring.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.captureButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recorderBtn_container_root).getVisibility());
    }

    @Test
    public void leavingTheScreenWhileRecordingCancelsIt() throws Exception {
        launch();
        holdAndRecord();
        // Pausing in the middle of recording drops the temp file and opens nothing.
        controller.pause();
        idle(0);
        assertFalse(new File(MaskVideoCapture.getTempVideoPath(activity)).exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareScreenListsPreferredAppsFirstAndSendsTheVideoToTheTappedOne() throws Exception {
        // Six share targets answer video sends, each with package app.<label in lower case> and
        // activity <package>.Share.
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/*");
        for (String label : new String[]{"Zeta", "ringid", "messenger", "Alpha", "instagram", "facebook"}) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = label;
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "app." + label.toLowerCase();
            info.activityInfo.name = "app." + label.toLowerCase() + ".Share";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, info);
        }
        String uri = "content://media/external/video/media/7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("capture_video_path", "/sdcard/DCIM/x.mp4").putExtra("capture_video_uri", uri).putExtra("capture_image", false);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        RecyclerView targets = share.findViewById(R.id.shareRV);
        List<ResolveInfo> order = TestDevice.field(targets.getAdapter(), "resolveInfos");
        StringBuilder labels = new StringBuilder();
        for (ResolveInfo info : order) {
            labels.append(info.nonLocalizedLabel).append(' ');
        }
        // Four preferred targets come first in a fixed order, whatever their registration order;
        // the rest follow, with Alpha before Zeta.
        assertEquals("facebook instagram messenger ringid Alpha Zeta ", labels.toString());

        targets.getChildAt(0).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals("app.facebook", sent.intent.getComponent().getPackageName());
        assertEquals(Uri.parse(uri), sent.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", sent.intent.getType());
        // The close button finishes the share screen.
        share.findViewById(R.id.closeBtn).performClick();
        assertTrue(share.isFinishing());
    }
}
