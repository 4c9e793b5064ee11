/*
 * Subclasses set up their animation for a given view on the shared animatorSet, with a default of
 * 500 ms.
 */
package com.sk.weichat.util.CustomDialog;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框进出场动画的基类
 */
public abstract class BaseAnimatorSet {
    protected long duration = 500;
    protected AnimatorSet animatorSet = new AnimatorSet();

    public abstract void setAnimation(View view);
}
