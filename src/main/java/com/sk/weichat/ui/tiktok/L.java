/*
 * Writes info-level log messages under the shared tag "TikTok".
 */
package com.sk.weichat.ui.tiktok;

import android.util.Log;

/**
 * 短视频播放的日志
 */
public class L {
    private static final String TAG = "TikTok";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
