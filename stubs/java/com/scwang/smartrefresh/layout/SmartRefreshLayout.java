// Stands in for SmartRefreshLayout (com.scwang.smartrefresh): pull down to refresh, up to load more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, which shows a refresh header and a loading footer, this stub draws neither:
 * the first child only follows half the drag and snaps back on release.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final float trigger;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean busy;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 60 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /**
     * Both finish calls here only clear the one busy flag; the library also animates its header or
     * footer closed.
     */
    @Override
    public void finishRefresh() {
        busy = false;
    }

    @Override
    public void finishLoadMore() {
        busy = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        float dy = ev.getY() - downY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > touchSlop && canPull(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (content != null) {
                    content.setTranslationY(canPull(dy) ? dy / 2 : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content == null) {
                    return true;
                }
                float pulled = content.getTranslationY();
                content.setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(pulled) >= trigger) {
                    busy = true;
                    if (pulled > 0) {
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** A pull down starts at the content's top, a pull up at its bottom; none while one is running. */
    private boolean canPull(float dy) {
        View content = getChildAt(0);
        if (busy || content == null || dy == 0) {
            return false;
        }
        return dy > 0 ? enableRefresh && !content.canScrollVertically(-1)
                : enableLoadMore && !content.canScrollVertically(1);
    }
}
