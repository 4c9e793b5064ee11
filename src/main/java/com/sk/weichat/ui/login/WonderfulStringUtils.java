/*
 * Delegates to TextUtils.isEmpty: true for null or zero-length text.
 */
package com.sk.weichat.ui.login;

import android.text.TextUtils;

public class WonderfulStringUtils {

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }
}
