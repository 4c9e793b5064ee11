/*
 * Lets an adapter look up each child id once per row and reuse the result on later binds.
 */
package com.sk.weichat.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 把列表行里找到的子 View 缓存在行的 tag 中
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be empty or set by this method, because any other tag object fails
        // this cast.
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            // A null lookup is stored as null and is searched for again on the next call.
            views.put(id, child);
        }
        // The cast to T is unchecked, so asking for the wrong view type fails at the caller.
        return (T) child;
    }
}
