// Stands in for the pull-to-refresh library's internal Utils (com.handmark.pulltorefresh).
package com.handmark.pulltorefresh.library.internal;

import android.view.View;
import android.view.ViewGroup;

public class Utils {

    public static void removeViewFormParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
