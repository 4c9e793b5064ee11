/*
 * Puts a resource drawable, at its minimum size, as the TextView's left compound drawable.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class StringUtils {

    /**
     * 在文字左边显示图标
     */
    public static void setDrawbleLeft(Context context, TextView textView, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            // setCompoundDrawables draws with the bounds set here; a drawable without bounds would
            // not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        // The top, right and bottom drawables are cleared, and a null drawable also clears the
        // left one.
        textView.setCompoundDrawables(drawable, null, null, null);
    }
}
