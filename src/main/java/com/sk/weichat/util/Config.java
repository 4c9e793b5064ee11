/*
 * The downloaded-video folder path is built once, when the class is first loaded, under the
 * external storage root.
 */
package com.sk.weichat.util;

import android.os.Environment;

import java.io.File;

public class Config {
    /**
     * 下载的视频保存的目录
     */
    public static String VIDEO_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "LChat" + File.separator + "video";
}
