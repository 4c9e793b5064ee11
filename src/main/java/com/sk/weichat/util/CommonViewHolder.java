/*
 * Each call to get makes a new wrapper, even for a reused row. Child lookups go to ViewHolder.get
 * with the wrapped view.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter 的行：没有可复用的 convertView 时按 layoutId 创建
 */
public class CommonViewHolder {
    private View mConvertView;

    private CommonViewHolder(View convertView) {
        mConvertView = convertView;
    }

    /**
     * Inflating with attachToRoot false applies the parent's layout params to the row but leaves
     * attaching it to the list.
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        return new CommonViewHolder(convertView);
    }

    public <T extends View> T getView(int viewId) {
        return ViewHolder.get(mConvertView, viewId);
    }

    public View getConvertView() {
        return mConvertView;
    }
}
