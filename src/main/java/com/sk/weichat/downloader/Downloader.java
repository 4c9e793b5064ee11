/*
 * Singleton whose init creates the download directory, with any missing parent directories, when
 * it does not already exist.
 */
package com.sk.weichat.downloader;

import java.io.File;

/**
 * 文件下载，init 准备好保存下载文件的目录
 */
public class Downloader {
    private static Downloader instance;

    public static synchronized Downloader getInstance() {
        if (instance == null) {
            instance = new Downloader();
        }
        return instance;
    }

    public void init(String dir) {
        File downloadDir = new File(dir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
    }
}
