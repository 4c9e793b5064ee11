/*
 * Measures its height as the system status_bar_height dimension, or 0 when that resource is
 * missing. The layout height and heightMeasureSpec are ignored; width follows the normal default
 * measure.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 沉浸式标题栏下占住状态栏高度的空白
 */
public class MergerStatus extends View {

    public MergerStatus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
