/*
 * Drops a view in from above with an overshoot and settle, fading it in over 1000 ms.
 */
package com.sk.weichat.util.CustomDialog;

import android.util.DisplayMetrics;
import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 从屏幕顶部进入，后退回进入
 */
public class BounceTopEnter extends BaseAnimatorSet
{
    {
		duration = 1000;
	}

    @Override
    public void setAnimation(View view) {
        DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
        // The start offset scales with density: at density 2 it is -500 px, then the view moves
        // through 30 and -10 to 0.
        float disUp = dm.density * -250;
		animatorSet.playTogether(
			ObjectAnimator.ofFloat(view, "alpha", 0, 1,1,1),
			ObjectAnimator.ofFloat(view, "translationY", disUp, 30,-10,0)
		);
    }
}
