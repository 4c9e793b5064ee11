/*
 * A LinearLayoutManager whose layout pass logs and swallows IndexOutOfBoundsException; any other
 * exception still propagates.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * 数据变化后布局时 RecyclerView 可能抛 IndexOutOfBoundsException，这里吃掉
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The failed pass is abandoned, so rows can be stale or missing until the next layout.
            Log.e("WrapContentLinearLayout", "onLayoutChildren", e);
        }
    }
}
