/*
 * Draws a countdown ring: a light gray full circle, with a red arc over it that starts at the top
 * and sweeps through the share of time left. setDuration fixes an end time on the uptime clock and
 * starts a tick that redraws about once a second. When the time runs out, the tick calls the
 * finish listener once.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环倒计时，剩余时间画成圆弧，走完后回调 onFinish
 */
public class TimerCircle extends View {
    private static final long TICK = 1000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mTotal;
    private long mEndTime;
    private boolean mRunning;
    private onFinishListener mFinishListener;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Example: setDuration(10000, 2500) ticks at about 1000 ms with 1500 left and at 2000
            // ms with 500 left. At 3000 ms it finds 0, stops and calls onFinish.
            if (leftTime() > 0) {
                postDelayed(this, TICK);
            } else {
                mRunning = false;
                if (mFinishListener != null) {
                    mFinishListener.onFinish();
                }
            }
        }
    };

    public TimerCircle(Context context) {
        this(context, null);
    }

    public TimerCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setFinishListenter(onFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * @param total 总时长(毫秒)
     * @param left  剩余时长(毫秒)
     */
    public void setDuration(int total, int left) {
        mTotal = total;
        mEndTime = SystemClock.uptimeMillis() + left;
        // Cancels any running countdown, so a second setDuration restarts the timer instead of
        // running two tick loops.
        removeCallbacks(mTick);
        mRunning = true;
        // A left of zero or less posts the tick at once; it finds no time left and calls onFinish.
        postDelayed(mTick, Math.min(TICK, left));
        invalidate();
    }

    private long leftTime() {
        return mRunning ? Math.max(0, mEndTime - SystemClock.uptimeMillis()) : 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke width so the ring stays inside the view bounds.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        // Skipped when mTotal is 0 to avoid dividing by it. With 2500 of 10000 ms left, the sweep
        // is 90 degrees clockwise from the top.
        if (mTotal > 0) {
            mPaint.setColor(Color.RED);
            canvas.drawArc(mOval, -90, 360f * leftTime() / mTotal, false, mPaint);
        }
    }

    public interface onFinishListener {
        void onFinish();
    }
}
