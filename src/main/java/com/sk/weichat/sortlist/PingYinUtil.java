/*
 * Converts Chinese text to uppercase pinyin one character at a time, either as the full spelling
 * or as initials. Both public methods send every character through toPinyin, which shares one ICU
 * transliterator created on first use. Non-Han characters come back uppercased, and Han characters
 * yield an empty string on systems older than Android 10.
 */
package com.sk.weichat.sortlist;

import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 汉字转拼音（大写、不带声调），其他字符保持不变；系统低于 Android 10 时没有拼音表，汉字转为空
 */
public class PingYinUtil {
    /**
     * Built for the first Han character seen on Android 10 or later and reused after that; access
     * is guarded because toPinyin is synchronized.
     */
    private static Transliterator sTransliterator;

    /**
     * 全拼，如 "张三" 为 "ZHANGSAN"
     */
    public static String getPingYin(String inputString) {
        if (TextUtils.isEmpty(inputString)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < inputString.length(); i++) {
            sb.append(toPinyin(inputString.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * 简拼（每个字拼音的首字母），如 "张三" 为 "ZS"
     */
    public static String converterToFirstSpell(String chines) {
        if (TextUtils.isEmpty(chines)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chines.length(); i++) {
            String pinyin = toPinyin(chines.charAt(i));
            // Skips characters that produced an empty string, e.g. below Android 10 "张a" gives
            // just "A".
            if (pinyin.length() > 0) {
                sb.append(pinyin.charAt(0));
            }
        }
        return sb.toString();
    }

    private static synchronized String toPinyin(char c) {
        // Anything outside the Han script, such as digits, Latin letters or spaces, is returned
        // uppercased and otherwise as is.
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return String.valueOf(c).toUpperCase(Locale.ENGLISH);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "";
        }
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        // trim removes leading or trailing spaces from the result, so full spellings join without
        // gaps.
        return sTransliterator.transliterate(String.valueOf(c)).trim();
    }
}
