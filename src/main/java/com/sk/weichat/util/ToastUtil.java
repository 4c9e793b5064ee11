/*
 * Short toasts with a null-context guard, so callers can pass a context that may already be gone.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int resId) {
        if (context != null) {
            // The resource is resolved to text first, then goes through the text overload.
            showToast(context, context.getString(resId));
        }
    }

    public static void showErrorNet(Context context) {
        showToast(context, "网络异常，请检查网络后重试");
    }

    /**
     * Shows the same message as showErrorNet.
     */
    public static void showNetError(Context context) {
        showErrorNet(context);
    }

    public static void showErrorData(Context context) {
        showToast(context, "数据异常");
    }
}
