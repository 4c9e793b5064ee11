/*
 * The same release-only slider, with a max of 100 and a starting value of 50.
 */
package com.sk.weichat.ui.xrce;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 音量滑块：0 到 100，居中 50 为原音量
 */
public class Xvolumebar extends Xspeedbar {

    public Xvolumebar(Context context, AttributeSet attrs) {
        super(context, attrs, 100);
    }
}
