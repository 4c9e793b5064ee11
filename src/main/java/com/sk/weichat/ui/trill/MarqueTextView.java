/*
 * A single-line text view that scrolls its text without end; the constructor sets up the marquee.
 */
package com.sk.weichat.ui.trill;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的单行文字（跑马灯）
 */
public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 keeps the scroll repeating forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // A marquee only runs in a focused view, so this reports focus without taking it.
        return true;
    }
}
