/*
 * A plain FrameLayout with only the layout-inflation constructor; it adds no behavior of its own.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 视频上方的手势层
 */
public class VideoTouchView extends FrameLayout {

    public VideoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
