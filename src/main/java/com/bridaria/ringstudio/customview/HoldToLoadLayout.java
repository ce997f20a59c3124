package com.bridaria.ringstudio.customview;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that draws a ring round its child. While isFilling (applied by update()) the ring
 * fills from the start angle over the duration and reports onFull when it is closed.
 */
public class HoldToLoadLayout extends FrameLayout {
    private static final float FULL_ANGLE = 360f;
    private static final long FRAME_MS = 16;

    public boolean isFilling = false;
    private FillListener fillListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private float angle = 0;
    private float fromAngle, toAngle;
    private long animationStart, animationTime;
    private int strokeAlpha = 255;
    private int startColor, endColor;
    private int startAngle = 0;
    private int duration = 1000;
    private boolean playReverseAnimation = false;
    private boolean stopWhenFilled = false;

    public HoldToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Applies isFilling: fills the rest of the ring in the rest of the duration, or empties it
     * (backwards over the time it took when playReverseAnimation is set).
     */
    public void update() {
        // Cancels any pending tick first, so two animations never step the angle at once.
        stopMoving();
        if (isFilling) {
            // Only the unfilled part is timed. At angle 90 with duration 1000 the fill takes 1000
            // * 270 / 360 = 750 ms.
            animateTo(FULL_ANGLE, (long) (duration * (FULL_ANGLE - angle) / FULL_ANGLE));
        } else if (playReverseAnimation && angle > 0) {
            // Emptying takes as long as the current arc took to fill. At angle 180 with duration
            // 1000 that is 500 ms.
            animateTo(0, (long) (duration * angle / FULL_ANGLE));
        } else {
            setAngle(0);
            // fillListener must be set before update, myStopper or any angle change, because none
            // of them checks it for null.
            fillListener.onEmpty();
        }
    }

    /**
     * Stops any filling and empties the ring at once.
     */
    public void myStopper() {
        isFilling = false;
        stopMoving();
        setAngle(0);
        fillListener.onEmpty();
    }

    private void animateTo(float target, long time) {
        fromAngle = angle;
        toAngle = target;
        animationTime = time;
        // The start angle and time are taken now, so a reversal continues from wherever the ring
        // currently is.
        animationStart = SystemClock.uptimeMillis();
        post(tick);
    }

    /**
     * One step of the ring's movement, repeated every frame until it reaches its target angle.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - animationStart;
            // done is capped at 1 so the last step lands exactly on the target. A zero
            // animationTime finishes at once, without dividing.
            float done = elapsed >= animationTime ? 1f : (float) elapsed / animationTime;
            setAngle(fromAngle + (toAngle - fromAngle) * done);
            if (done < 1f) {
                postDelayed(this, FRAME_MS);
            } else if (toAngle == FULL_ANGLE) {
                fillListener.onFull();
                // Otherwise the ring stays full until update() or myStopper().
                if (stopWhenFilled) {
                    isFilling = false;
                    // With isFilling false, update() either animates back or empties the ring at
                    // once and calls onEmpty.
                    update();
                }
            } else {
                fillListener.onEmpty();
            }
        }
    };

    private void stopMoving() {
        removeCallbacks(tick);
    }

    private void setAngle(float angle) {
        this.angle = angle;
        fillListener.onAngleChanged(angle);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (angle > 0) {
            // Inset by half the stroke so the whole stroke stays inside the view bounds.
            float inset = paint.getStrokeWidth() / 2;
            ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
            // The colour follows the fill fraction: at 180 degrees it is halfway between
            // startColor and endColor.
            paint.setColor((Integer) argbEvaluator.evaluate(angle / FULL_ANGLE, startColor, endColor));
            // setColor also sets alpha from the colour, so strokeAlpha has to be applied after it.
            paint.setAlpha(strokeAlpha);
            canvas.drawArc(ringRect, startAngle, angle, false, paint);
        }
    }

    public void setFillListener(FillListener fillListener) {
        this.fillListener = fillListener;
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    public void setStrokeAlpha(int strokeAlpha) {
        this.strokeAlpha = strokeAlpha;
    }

    public void setPlayReverseAnimation(boolean playReverseAnimation) {
        this.playReverseAnimation = playReverseAnimation;
    }

    public void setStopWhenFilled(boolean stopWhenFilled) {
        this.stopWhenFilled = stopWhenFilled;
    }

    /**
     * The ring's colour goes from startColor when empty to endColor when full.
     */
    public void setColorAnimator(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /**
     * Degrees clockwise from 3 o'clock; 270 starts at the top.
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * Milliseconds for an empty ring to fill.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public interface FillListener {
        void onFull();

        void onEmpty();

        void onAngleChanged(float angle);
    }
}
