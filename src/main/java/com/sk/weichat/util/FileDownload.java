/*
 * getBitmap draws a view into a new bitmap, and onSaveBitmap writes a bitmap as a JPEG into a
 * folder on external storage and asks the media scanner to add it. Used in that order, they save
 * what a view shows.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把 View 画成图片并保存到相册
 */
public class FileDownload {

    public static Bitmap getBitmap(Context context, View view) {
        // Each side is at least 1 because createBitmap rejects a size of zero, which an unmeasured
        // view reports.
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(context.getResources().getDisplayMetrics(), w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the scroll offset draws the visible part of a scrolled view at the bitmap's
        // origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 保存为 LChat 目录下的 jpg，并通知相册刷新
     */
    public static void onSaveBitmap(Bitmap bitmap, Context context) {
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "LChat");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // The file is named by the current time in milliseconds plus ".jpg".
        File file = new File(appDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            // After a write error the method returns before the broadcast, so the media scanner is
            // not told about the file.
            e.printStackTrace();
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
