/*
 * Reports the soft keyboard showing or hiding by watching every global layout of the activity's
 * first content child. On each layout pass it compares the window's visible height with the last
 * height it saw. Only a change, and only after a first baseline height is recorded, reaches the
 * listener. The observer comes from getKeyboardStateObserver, and the listener is attached later;
 * layouts before that are measured but not reported.
 */
package com.sk.weichat.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听软键盘的弹出和收起：内容区可见高度比整体小四分之一以上时认为键盘已弹出
 */
public class KeyboardStateObserver {
    private View mChildOfContent;
    private int usableHeightPrevious;
    private OnKeyboardVisibilityListener listener;

    /**
     * The content frame must already hold a child, so setContentView has to run first; otherwise
     * getChildAt(0) is null and registering the listener throws.
     */
    private KeyboardStateObserver(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
        return new KeyboardStateObserver(activity);
    }

    public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // usableHeightPrevious starts at 0, so the first measured height only sets the
            // baseline and fires nothing.
            if (listener != null && usableHeightPrevious != 0) {
                // Example: root view 2000 px and visible frame 1200 px give a difference of 800,
                // which is over 500, so onKeyboardShow; a visible frame of 1950 gives 50 and
                // onKeyboardHide.
                if (heightDifference > usableHeightSansKeyboard / 4) {
                    listener.onKeyboardShow();
                } else {
                    listener.onKeyboardHide();
                }
            }
            usableHeightPrevious = usableHeightNow;
        }
    }

    public interface OnKeyboardVisibilityListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
