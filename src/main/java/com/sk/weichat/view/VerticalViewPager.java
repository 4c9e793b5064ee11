/*
 * Makes a ViewPager page vertically. A page transformer moves each page along y instead of x, and
 * touch coordinates are rescaled and swapped so that vertical drags look horizontal to the pager.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下滑动翻页的 ViewPager：页面变换把横向位移换成纵向，触摸事件交换 x/y
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Cancels the pager's own horizontal offset, then moves the page down by position
                // heights. For example, the next page (position 1) sits one full height below.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            }
        });
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float x = ev.getX() / getWidth() * getHeight();
        float y = ev.getY() / getHeight() * getWidth();
        // Example: on a 1080x1920 view, a touch at (0, 1920) becomes (1080, 0). Swapping the
        // result again gives back (0, 1920).
        ev.setLocation(y, x);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Restores the coordinates, because a non-intercepted event still goes on to the children.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }
}
