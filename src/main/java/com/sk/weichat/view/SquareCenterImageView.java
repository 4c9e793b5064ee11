/*
 * Provides an ImageView whose height is forced to equal its measured width, so it always lays out
 * as a square sized by the width its parent allows.
 */
package com.sk.weichat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽高始终保持1:1
 */
@SuppressLint("AppCompatCustomView")
public class SquareCenterImageView extends ImageView {

    public SquareCenterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareCenterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCenterImageView(Context context) {
        super(context);
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //先按默认规则测量宽高
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        //获取当前控件的宽度
        int childWidthSize = getMeasuredWidth();
        //生成MeasureSpec，宽与高都使用当前控件的测量值（长宽相等）
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // Reusing the width spec makes the height ignore the constraint it was given. For example,
        // a parent that offers a width of 300px produces a 300x300 view.
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
