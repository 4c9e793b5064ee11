/*
 * Swings a view about its X axis from 90 through -10 and 10 to 0, while alpha rises in quarter
 * steps, over 1000 ms.
 */
package com.sk.weichat.util.CustomDialog;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 以X轴为方向旋转旋入，平缓过渡
 */
public class FlipVerticalSwingEnter extends BaseAnimatorSet {
    {
        duration = 1000;
    }

    @Override
    public void setAnimation(View view) {
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "rotationX", 90, -10, 10, 0),
                ObjectAnimator.ofFloat(view, "alpha", 0.25f, 0.5f, 0.75f, 1.0f)
        );
    }
}
