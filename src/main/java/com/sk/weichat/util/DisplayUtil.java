/*
 * Converts dp to pixels and reads the screen height from the display metrics.
 */
package com.sk.weichat.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5 px.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
