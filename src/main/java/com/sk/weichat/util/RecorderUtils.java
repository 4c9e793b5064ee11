/*
 * Builds the file paths and ffmpeg argument arrays used in video editing, and saves a first-frame
 * thumbnail. Every path variant goes through extensionIndex, which finds where the extension
 * starts, so tags and new extensions are placed before it.
 */
package com.sk.weichat.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频编辑用到的文件名和 FFmpeg 命令
 */
public class RecorderUtils {

    /**
     * 截取视频第一帧保存为同名的 jpg，返回图片路径，失败时返回 null
     */
    public static String saveThumbByStrote(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any failure, including an unreadable path, is caught below and returns null.
            retriever.setDataSource(videoPath);
            Bitmap bitmap = retriever.getFrameAtTime(0);
            if (bitmap == null) {
                return null;
            }
            String thumbPath = changeExtension(videoPath, ".jpg");
            // Writes beside the video, replacing any jpg of the same name; the stream is closed
            // before the path is returned.
            try (FileOutputStream fos = new FileOutputStream(thumbPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            }
            return thumbPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Released in finally with its own catch, so an error here cannot replace the
                // returned path or null.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 视频目录下以当前时间命名的 mp4 文件
     */
    public static String getVideoFileByTime() {
        // The name comes from the millisecond clock, so two calls in the same millisecond get the
        // same name.
        return new FileUtil().createFile("VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }

    public static String[] ffmengComprerssCmd(String inPath, String outPath) {
        // -y lets ffmpeg overwrite outPath; video is re-encoded with libx264 at CRF 28 and audio
        // as AAC at 128k.
        return new String[]{"ffmpeg", "-y", "-i", inPath, "-c:v", "libx264", "-crf", "28", "-preset", "superfast",
                "-c:a", "aac", "-b:a", "128k", outPath};
    }

    /**
     * 变速后的文件名，如 a.mp4 的 1.5 倍速为 a_speed1.5.mp4
     */
    public static String changeFileNameBySpeed(String path, float speed) {
        // Converting a float to a string keeps the decimal, so speed 2 gives a_speed2.0.mp4.
        return changeFileName(path, "speed" + speed);
    }

    /**
     * 在文件名后加上标记，如 a.mp4 加 vol 为 a_vol.mp4
     */
    public static String changeFileName(String path, String tag) {
        int dot = extensionIndex(path);
        return path.substring(0, dot) + "_" + tag + path.substring(dot);
    }

    /**
     * 调整音量，volume 为增减的分贝数
     */
    public static String[] ffmengVolumeCmd(String inPath, String outPath, int volume) {
        // The video stream is copied unchanged and only the audio is filtered; volume -5 gives
        // volume=-5dB.
        return new String[]{"ffmpeg", "-y", "-i", inPath, "-c:v", "copy", "-af", "volume=" + volume + "dB", outPath};
    }

    private static String changeExtension(String path, String extension) {
        return path.substring(0, extensionIndex(path)) + extension;
    }

    private static int extensionIndex(String path) {
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last separator: for /a.b/c this returns the length, so
        // changeFileName gives /a.b/c_vol.
        return dot > path.lastIndexOf(File.separatorChar) ? dot : path.length();
    }
}
