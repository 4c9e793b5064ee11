/*
 * LinearLayoutManager whose vertical scrolling can be switched off with setCanScroll. Vertical
 * scrolling then needs both the flag and a vertical orientation, and horizontal scrolling is
 * unaffected.
 */
package com.sk.weichat.ui.find;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 可以禁止上下滑动的 LinearLayoutManager：看完一条广告前不能翻到下一条
 */
public class RvLinearLayoutManager extends LinearLayoutManager {
    private boolean isCanScroll = true;

    public RvLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setCanScroll(boolean canScroll) {
        isCanScroll = canScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return isCanScroll && super.canScrollVertically();
    }
}
