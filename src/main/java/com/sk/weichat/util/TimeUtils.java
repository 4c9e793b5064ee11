/*
 * Time helpers based on seconds: the current epoch second, and a Chinese relative label for a past
 * second value.
 */
package com.sk.weichat.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 当前时间，单位为秒
     */
    public static long sk_time_current_time() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 友好的时间描述，time 单位为秒：刚刚、x分钟前、x小时前、昨天 HH:mm、MM-dd HH:mm、yyyy-MM-dd
     */
    public static String getFriendlyTimeDesc(Context context, int time) {
        // 1000L keeps the multiplication in long, because time * 1000 as an int overflows for
        // current epoch seconds.
        long millis = time * 1000L;
        long diff = (System.currentTimeMillis() - millis) / 1000;
        // A time in the future gives a negative diff and also ends here.
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 60 * 60) {
            // Minutes are truncated: 119 seconds ago gives 1分钟前.
            return diff / 60 + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Hours apply only within 24 h and on the same calendar day, so 23 h ago but before
        // midnight falls through to the yesterday check.
        if (diff < 24 * 60 * 60 && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return diff / 60 / 60 + "小时前";
        }
        Date date = new Date(millis);
        // now moves back one day so its year and day-of-year can be matched with then, which also
        // covers 1 January against 31 December.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
