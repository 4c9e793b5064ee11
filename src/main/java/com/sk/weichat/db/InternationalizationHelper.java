package com.sk.weichat.db;

import android.content.Context;

import com.sk.weichat.MyApplication;

/**
 * 按旧的文字 key 取界面文字，文字在 strings_i18n.xml 中，资源名为 "i18n_" + key（"-" 换成 "_"）；
 * 没有这个 key 时返回 key 本身
 */
public class InternationalizationHelper {

    public static String getString(String key) {
        Context context = MyApplication.getContext();
        // Example: key "JX-Login" looks up the string resource i18n_JX_Login. getIdentifier
        // returns 0 when no such string exists.
        int resId = context.getResources().getIdentifier("i18n_" + key.replace('-', '_'), "string", context.getPackageName());
        return resId == 0 ? key : context.getString(resId);
    }
}
