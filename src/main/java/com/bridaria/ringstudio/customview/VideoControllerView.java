/*
 * Wires a control panel to any player that implements MediaPlayerControl. The buttons and the seek
 * bar call into the player, and setProgress reads its position, duration and buffering back into
 * the bar and the time labels. show() adds the panel to the anchor once. It then restarts a
 * self-rescheduling refresh that keeps running while the panel is attached, not being dragged, and
 * playing. The seek bar works in thousandths of the duration. A player must be set before any
 * control is touched, because the click and seek handlers call it without a null check.
 */
package com.bridaria.ringstudio.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridaria.ringstudio.R;

import java.util.Locale;

/**
 * Play/pause, seek bar and times for a MediaPlayerControl, shown at the bottom of its anchor.
 * Without an anchor it stays detached and show() only refreshes it once.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Step of the rewind and fast-forward buttons, in milliseconds.
     */
    private static final int SEEK_STEP_MS = 5000;

    private MediaPlayerControl player;
    private ViewGroup anchor;
    private boolean showing = false;
    /**
     * True while the user holds the seek thumb; it halts the refresh loop so the loop does not
     * move the thumb under the finger.
     */
    private boolean dragging = false;
    private final ImageButton pauseButton;
    private final View rewButton, ffwdButton;
    private final SeekBar progress;
    private final TextView currentTime, endTime;

    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            if (!dragging && showing && player.isPlaying()) {
                // Wakes at the next whole second of playback: at 12,345 ms the delay is 655 ms,
                // landing on 13,000.
                postDelayed(showProgress, 1000 - (position % 1000));
            }
        }
    };

    /**
     * useFastForward shows the rewind and fast-forward buttons.
     */
    public VideoControllerView(Context context, boolean useFastForward) {
        super(context);
        // attachToRoot true makes the layout's views children of this panel, so findViewById below
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        pauseButton = findViewById(R.id.controller_pause);
        rewButton = findViewById(R.id.controller_rew);
        ffwdButton = findViewById(R.id.controller_ffwd);
        progress = findViewById(R.id.controller_progress);
        currentTime = findViewById(R.id.controller_time_current);
        endTime = findViewById(R.id.controller_time);
        rewButton.setVisibility(useFastForward ? View.VISIBLE : View.GONE);
        ffwdButton.setVisibility(useFastForward ? View.VISIBLE : View.GONE);
        // Thumb positions run 0 to 1000, thousandths of the duration, whatever the media's length.
        progress.setMax(1000);

        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // Refreshes the icon, then show() restarts the progress loop, which stops while
                // paused.
                updatePausePlay();
                show();
            }
        });
        rewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0 so rewinding near the start lands on the start.
                player.seekTo(Math.max(player.getCurrentPosition() - SEEK_STEP_MS, 0));
                setProgress();
            }
        });
        ffwdButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.seekTo(Math.min(player.getCurrentPosition() + SEEK_STEP_MS, player.getDuration()));
                setProgress();
            }
        });
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // The long cast keeps duration times value from overflowing an int: 3,000,000
                    // ms times 900 is 2,700,000,000, past the int range, and divided by 1000 it
                    // seeks to 2,700,000.
                    int position = (int) ((long) player.getDuration() * value / 1000);
                    player.seekTo(position);
                    currentTime.setText(stringForTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clearing dragging before show() lets the refresh loop run again.
                dragging = false;
                show();
            }
        });
    }

    public void setAnchorView(ViewGroup anchor) {
        this.anchor = anchor;
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    /**
     * Attaches to the anchor (if any), refreshes the controls and keeps the progress moving
     * while it plays.
     */
    public void show() {
        if (!showing && anchor != null) {
            // Gravity in FrameLayout.LayoutParams pins the panel to the bottom of a FrameLayout
            // anchor.
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
        }
        if (player != null) {
            updatePausePlay();
            // Removing any pending run first keeps a single refresh chain, however often show() is
            // called.
            removeCallbacks(showProgress);
            showProgress.run();
        }
    }

    public void updatePausePlay() {
        if (player == null) {
            return;
        }
        pauseButton.setImageResource(player.isPlaying() ? R.drawable.song_pause : R.drawable.ic_media_play);
        pauseButton.setEnabled(player.canPause());
        rewButton.setEnabled(player.canSeekBackward());
        ffwdButton.setEnabled(player.canSeekForward());
    }

    private int setProgress() {
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        // Skipped when the duration is zero or unknown, which avoids a division by zero; 30,000 of
        // 120,000 ms sets 250.
        if (duration > 0) {
            progress.setProgress((int) (1000L * position / duration));
        }
        // Percent times 10 maps onto the same 0..1000 scale: 40% becomes 400.
        progress.setSecondaryProgress(player.getBufferPercentage() * 10);
        currentTime.setText(stringForTime(position));
        endTime.setText(stringForTime(duration));
        return position;
    }

    private static String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        // Minutes are not wrapped into hours, so 3,725,000 ms prints 62:05; Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();

        boolean isFullScreen();

        void toggleFullScreen();
    }
}
