/*
 * Turns double taps on this overlay into onDoubleClick calls on a listener that may be set at any
 * time. A GestureDetector, fed from onTouchEvent, does the recognition.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 视频页上层：封面图在布局里，双击回调 onDoubleClick（点赞）
 */
public class TikTokView extends FrameLayout {
    private final GestureDetector mGestureDetector;
    private OnTouchSlideListener mOnTouchSlideListener;

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With no listener set, double taps are still recognised but do nothing.
                if (mOnTouchSlideListener != null) {
                    mOnTouchSlideListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    public void setOnTouchSlideListener(OnTouchSlideListener listener) {
        mOnTouchSlideListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public interface OnTouchSlideListener {
        void onDoubleClick();
    }
}
