/*
 * Locates the video-cache folder inside the app cache directory, creating it when missing, and can
 * delete every file directly inside it.
 */
package com.sk.weichat.ui.tiktok.cache;

import android.content.Context;

import java.io.File;

/**
 * 预加载下来的视频放在缓存目录 video-cache 下
 */
public class ProxyVideoCacheManager {

    static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void clearAllCache(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
