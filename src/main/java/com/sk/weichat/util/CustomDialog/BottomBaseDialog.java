/*
 * A bottom-sheet dialog whose subclasses build the content view and fill it in setUiBeforShow.
 * show calls create first, so onCreate has run and the content view exists. onCreate also places
 * the window at the bottom with a transparent background and a scaled width. show then runs the
 * hook, shows the dialog and slides the content up over 200 ms.
 */
package com.sk.weichat.util.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 从底部弹出的对话框，内容由 onCreateView() 提供，显示前调用 setUiBeforShow()
 */
public abstract class BottomBaseDialog extends Dialog {
    protected Context context;
    /**
     * A fraction of the screen width, read in onCreate. A change made after the dialog is created
     * no longer affects the window.
     */
    private float mWidthScale = 1;
    private View mContentView;

    /**
     * The title bar is removed here because requestWindowFeature must run before any content is
     * set.
     */
    public BottomBaseDialog(Context context, View animateView) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    public void widthScale(float widthScale) {
        mWidthScale = widthScale;
    }

    public int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = onCreateView();
        setContentView(mContentView);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        window.setLayout((int) (dm.widthPixels * mWidthScale), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void show() {
        create();
        setUiBeforShow();
        super.show();
        // A from-Y of 1 relative to self starts the content one full height below its final place.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(200);
        mContentView.startAnimation(in);
    }
}
