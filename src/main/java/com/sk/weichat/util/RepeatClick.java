/*
 * One static timestamp is shared by every caller, so a tap on any control within 500 ms of the
 * last accepted one is rejected.
 */
package com.sk.weichat.util;

import android.os.SystemClock;

public class RepeatClick {
    private static long lastClickTime;

    /**
     * 距上次点击不到 500 毫秒时返回 true，应忽略这次点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        long interval = time - lastClickTime;
        // A rejected click leaves lastClickTime unchanged: taps at 1000, 1300 and 1600 ms give
        // false, true, false.
        if (lastClickTime != 0 && interval >= 0 && interval < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
