/*
 * Adds nothing to TimerCircle; only the XML constructor is passed through, so it is built from
 * layouts.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 今日进度圆环，画法同 TimerCircle
 */
public class CircleProgress extends TimerCircle {

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
