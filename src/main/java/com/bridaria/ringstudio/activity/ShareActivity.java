/*
 * Shows a just-captured photo or video full screen with a horizontal strip of apps that can
 * receive it through an ACTION_SEND share. onCreate reads the file path, content URI and image
 * flag from the launching intent's extras. init looks up the views, builds the share intent and
 * sorted app list and wires the buttons. initForImage or initForVideo then sets up either a static
 * bitmap or a VideoView driven by a custom controller. Tapping the overlay slides the strip away
 * and plays the video; show and close share the isShown flag, and onPause saves the position the
 * next tap resumes from.
 */
package com.bridaria.ringstudio.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bridaria.ringstudio.R;
import com.bridaria.ringstudio.adapter.RVadapter;
import com.bridaria.ringstudio.customview.VideoControllerView;
import com.bridaria.ringstudio.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareActivity extends AppCompatActivity {

    /**
     * IMAGE_SHARE and VIDEO_SHARE pick the MIME type in getShareIntent; onActivityResult treats
     * any result carrying SHARE_REQUEST_CODE as a reason to keep the video.
     */
    public static final int IMAGE_SHARE = 0;
    public static final int VIDEO_SHARE = 1;
    public static final int SHARE_REQUEST_CODE = 1;

    /**
     * Static, so every instance shares it and it outlives the activity; here it is only tested for
     * emptiness before init.
     */
    private static String filePath = "";

    private RecyclerView recyclerView;
    private CheckBox saveVideoChkBx;
    private ImageView imageView;
    private VideoView videoView;
    private ImageView viewImage;

    /**
     * True while the share strip is on screen; show and close only animate when this flag changes,
     * so repeated calls do nothing.
     */
    private boolean isShown = true;
    private Handler closeHandler;
    private BitmapDrawable bitmapDrawable;

    private int type = VIDEO_SHARE;
    private boolean isKeepVideo = false;
    private String videoUri = "";
    private boolean imageContent = false;
    private FrameLayout mFrameLayout;
    private VideoControllerView mediaController;
    private boolean willNotClose;
    private MediaPlayer mp;
    /**
     * Playback position in milliseconds, saved in onPause and used by the overlay tap to resume
     * where playback stopped.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //make full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //remove title bar
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);

        Bundle bundle = getIntent().getExtras();
        filePath = bundle.getString("capture_video_path");
        videoUri = bundle.getString("capture_video_uri");
        imageContent = bundle.getBoolean("capture_image");
        // A missing capture_image extra reads as false, so the screen falls back to video mode.
        type = imageContent ? IMAGE_SHARE : VIDEO_SHARE;

        // init looks up every view that initForImage and initForVideo use, so it must run first;
        // an empty path skips it.
        if (!filePath.isEmpty())
            init();

        if (imageContent) {
            initForImage();
        } else {
            initForVideo();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SHARE_REQUEST_CODE) {
            // Any result for this request marks the video as kept, whatever the resultCode.
            isKeepVideo = true;
        }
    }

    private void init() {
        videoView = findViewById(R.id.ViewVideo);
        saveVideoChkBx = findViewById(R.id.save_videoBtn);
        viewImage = findViewById(R.id.viewImage);

        saveVideoChkBx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isKeepVideo = saveVideoChkBx.isChecked();
            }
        });

        imageView = findViewById(R.id.imageView);
        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The content URI, not filePath, becomes EXTRA_STREAM, and RVadapter receives the same
        // intent that was used to query the app list.
        Intent intent = getShareIntent(videoUri, type);
        ArrayList<ResolveInfo> resolveInfos = new ArrayList<>(getResolveInfos(intent));

        // facebook, instagram, messenger and ringid come first in that order, whichever side of
        // the comparison they are on; all other labels sort alphabetically, ignoring case.
        Collections.sort(resolveInfos, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo info1, ResolveInfo info2) {
                String label1 = info1.loadLabel(getPackageManager()).toString(), label2 = info2.loadLabel(getPackageManager()).toString();
                List<String> preferred = Arrays.asList("facebook", "instagram", "messenger", "ringid");
                int rank1 = preferred.indexOf(label1.toLowerCase()), rank2 = preferred.indexOf(label2.toLowerCase());
                // Unlisted labels get rank -1, mapped to 4: for "Instagram" (1) against "Email"
                // (-1), 1 - 4 = -3, so Instagram sorts first; two unlisted labels have equal ranks
                // and fall through to the case-insensitive compare.
                return rank1 != rank2 ? (rank1 < 0 ? 4 : rank1) - (rank2 < 0 ? 4 : rank2) : label1.compareToIgnoreCase(label2);
            }
        });

        recyclerView = findViewById(R.id.shareRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RVadapter(this, resolveInfos, intent));

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the strip also clears the first-frame thumbnail so the video frames show,
                // then playback resumes from the saved position; the else branch brings the strip
                // back and pauses.
                if (isShown) {
                    close();
                    videoView.setBackground(null);
                    videoView.seekTo(currentPosition);
                    videoView.start();


                } else {
                    show();
                    videoView.pause();
                }
            }
        });

    }

    private void initForImage() {
        videoView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        viewImage.setVisibility(View.VISIBLE);
        try {
            // Any failure to load or decode the image is swallowed, leaving viewImage with no
            // background and no error shown.
            BitmapDrawable bitmap = new BitmapDrawable(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(videoUri)));
            viewImage.setBackground(bitmap);
        } catch (Exception ignored) {

        }

    }

    private void initForVideo() {
        videoView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        viewImage.setVisibility(View.GONE);
        //Video player
        mediaController = new VideoControllerView(this, true);
        videoView.setVideoURI(Uri.parse(videoUri));

        // The frame at time 0 covers the VideoView as a placeholder until the first overlay tap
        // clears it.
        bitmapDrawable = new BitmapDrawable(Utilities.createFrameFromVideoAtTime(this, Uri.parse(videoUri), 0));
        videoView.setBackground(bitmapDrawable);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The prepared player is kept so the controller callbacks in ready call it
                // directly instead of going through videoView.
                mp = mediaPlayer;
                ready();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback ends, the share strip slides back up.
                show();
            }
        });
        videoView.requestFocus();

    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();
        // The position is read after pausing so the next overlay tap continues from this point.
        currentPosition = videoView.getCurrentPosition();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The thumbnail covers the VideoView again; the next overlay tap removes it before
        // resuming.
        videoView.setBackground(bitmapDrawable);
    }

    /**
     * Only the two share types set a MIME type; any other value leaves the intent untyped. Despite
     * its name, absolutePath receives a URI string that Uri.parse turns into the stream extra.
     */
    public Intent getShareIntent(String absolutePath, int type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (type == VIDEO_SHARE) {
            shareIntent.setType("video/*");
        }
        if (type == IMAGE_SHARE) {
            shareIntent.setType("image/*");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "RingStudio");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "RingStudio");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(absolutePath));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return shareIntent;

    }

    public List<ResolveInfo> getResolveInfos(Intent intent) {
        return getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Called from onPrepared, after mp is set. Each callback below wraps the player in a try block
     * and returns a neutral value (0 or false) when the call throws.
     */
    public void ready() {
        mediaController.setAnchorView(mFrameLayout);
        mediaController.show();
        mediaController.setMediaPlayer(new VideoControllerView.MediaPlayerControl() {
            @Override
            public void start() {
                try {
                    mp.start();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void pause() {
                try {
                    mp.pause();
                } catch (Exception ignored) {
                }
            }

            @Override
            public int getDuration() {
                int i = 0;
                try {
                    i = mp.getDuration();
                } catch (Exception ignored) {
                }
                return i;
            }

            @Override
            public int getCurrentPosition() {
                int currentPosition;
                try {
                    currentPosition = mp.getCurrentPosition();
                    // A position of 0 or 1 ms means playback is at the start, so the play/pause
                    // button is refreshed; reaching the duration brings the share strip back.
                    if (currentPosition <= 1) {
                        mediaController.updatePausePlay();
                    }
                    if (mp.getCurrentPosition() >= mp.getDuration()) {
                        willNotClose = true;
                        show();
                    } else {
                        willNotClose = false;
                    }
                } catch (Exception ignored) {
                    currentPosition = 0;
                }
                return currentPosition;
            }

            @Override
            public void seekTo(int pos) {
                try {
                    mp.seekTo(pos);
                } catch (Exception ignored) {
                }
            }

            @Override
            public boolean isPlaying() {
                boolean isPlaying = false;
                try {
                    isPlaying = mp.isPlaying();
                } catch (Exception ignored) {
                }
                return isPlaying;
            }

            @Override
            public int getBufferPercentage() {
                // Buffering always reports 0, pausing and seeking in both directions are always
                // allowed, and full screen is not supported.
                return 0;
            }

            @Override
            public boolean canPause() {
                return true;
            }

            @Override
            public boolean canSeekBackward() {
                return true;
            }

            @Override
            public boolean canSeekForward() {
                return true;
            }

            @Override
            public boolean isFullScreen() {
                return false;
            }

            @Override
            public void toggleFullScreen() {
            }
        });
    }

    public void show() {

        if (!isShown) {
            // Animates translationY from the strip's own height to 0, sliding it up into place
            // over 500 ms; the play icon marks the overlay as tappable to resume.
            final ObjectAnimator anim1 = ObjectAnimator.ofFloat(recyclerView, "translationY", recyclerView.getHeight(), 0);
            final AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(anim1);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play));

            animSetXY.setDuration(500L);
            animSetXY.start();

            isShown = true;
        }
    }

    private void close() {
        if (isShown) {
            // Pending messages on closeHandler are cleared, when one is set, before the strip
            // hides.
            if (closeHandler != null)
                closeHandler.removeCallbacksAndMessages(null);
            isShown = false;
            imageView.setImageDrawable(null);
            // Slides the strip down by its own height and clears the overlay icon so the video is
            // unobstructed.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(recyclerView, "translationY", 0, recyclerView.getHeight());
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.playTogether(anim1);
            animSetXY.setDuration(500L);
            animSetXY.start();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
