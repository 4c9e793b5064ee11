/*
 * Uses the same default store as PreferenceUtils, so the two share keys; a missing key reads as an
 * empty string, never null.
 */
package com.sk.weichat.util;

import com.sk.weichat.MyApplication;

/**
 * 不需要传 Context 的偏好设置，存在默认的 SharedPreferences 中
 */
public class SPUtil {

    public static String get(String key) {
        return PreferenceUtils.getString(MyApplication.getContext(), key, "");
    }

    public static void put(String key, String value) {
        PreferenceUtils.putString(MyApplication.getContext(), key, value);
    }
}
