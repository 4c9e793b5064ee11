/*
 * Hands out File handles inside Config.VIDEO_STORAGE_DIR for callers to write to, such as the
 * music downloads in SelectMusicDialog.
 */
package com.sk.weichat.util;

import java.io.File;

/**
 * 视频目录下的文件
 */
public class FileUtil {

    /**
     * 返回视频目录下名为 name 的文件（目录不存在时先创建），文件本身不会被创建
     */
    public File createFile(String name) {
        File dir = new File(Config.VIDEO_STORAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
