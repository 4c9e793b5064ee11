// Stands in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh): pull from the start.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Unlike the library's class, which is a LinearLayout, this one is a SmartRefreshLayout.
 */
public abstract class PullToRefreshBase<T extends View> extends SmartRefreshLayout {
    private final T mRefreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setEnableLoadMore(false);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        setEnableRefresh(mode == Mode.PULL_FROM_START);
    }

    public void setOnRefreshListener(final OnRefreshListener<T> listener) {
        super.setOnRefreshListener(refreshLayout -> listener.onRefresh(this));
    }

    public void onRefreshComplete() {
        finishRefresh();
    }

    public enum Mode {
        PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }
}
