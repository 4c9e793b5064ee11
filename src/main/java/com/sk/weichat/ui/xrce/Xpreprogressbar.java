/*
 * A horizontal progress bar driven by one ObjectAnimator on its progress property. play cancels
 * any earlier run before starting a new one, and clear stops it and sets progress back to zero.
 */
package com.sk.weichat.ui.xrce;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

/**
 * 预览播放进度：play 从 start 匀速走到 duration（毫秒），clear 归零
 */
public class Xpreprogressbar extends ProgressBar {
    private ObjectAnimator mAnimator;

    public Xpreprogressbar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void play(long start, long duration) {
        clear();
        setMax((int) duration);
        // Max is the end time, so progress runs from start to duration over the time that remains.
        // For example, start 2000 and duration 10000 begin at 20% and reach full after 8000 ms.
        mAnimator = ObjectAnimator.ofInt(this, "progress", (int) start, (int) duration);
        mAnimator.setDuration(duration - start);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    public void clear() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setProgress(0);
    }
}
