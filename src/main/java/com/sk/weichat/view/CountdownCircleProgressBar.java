/*
 * Adds no fields or drawing to TimerCircle; the XML constructor is its only constructor and is
 * passed straight through.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 观看倒计时圆环，画法同 TimerCircle
 */
public class CountdownCircleProgressBar extends TimerCircle {

    public CountdownCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
