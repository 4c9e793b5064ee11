/*
 * Wraps a drawable resource id as a text span whose image is drawn as an 18dp square, the size
 * used for inserted emoticons.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.util.Log;

public class MyImageSpan extends DynamicDrawableSpan {
    private Context mContext;
    private int mResourceId;
    private Drawable mDrawable;

    public MyImageSpan(Context context, int resourceId) {
        mContext = context;
        mResourceId = resourceId;
    }

    @Override
    public Drawable getDrawable() {
        // Reuses mDrawable when set; otherwise loads the resource, and on failure logs the id and
        // returns null.
        Drawable drawable = mDrawable;
        if (drawable == null) {
            try {
                drawable = mContext.getResources().getDrawable(mResourceId);
                // 设置插入表情的大小
                drawable.setBounds(0, 0, DisplayUtil.dip2px(mContext, 18), DisplayUtil.dip2px(mContext, 18));
            } catch (Exception e) {
                Log.e("sms", "Unable to find resource: " + mResourceId);
            }
        }
        return drawable;
    }
}
