/*
 * Downloads videos into the cache directory on one background thread, one task per raw URL, so the
 * player can use the finished file instead of the network. Each download is written to a temporary
 * ".download" file and renamed to the MD5 name of the URL only if it finished uncancelled, so
 * getPlayUrl does not pick up a partial file. Task bookkeeping is synchronized on the manager.
 * pausePreload cancels tasks on one side of a position and stops newly added tasks from starting;
 * resumePreload starts the waiting tasks on the other side.
 */
package com.sk.weichat.ui.tiktok.cache;

import android.content.Context;

import com.sk.weichat.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频预加载：把列表里各页的视频下载到缓存目录，播放时已下载完的用本地文件；
 * 滑动时暂停，停下后只继续滑动方向上的任务
 */
public class PreloadManager {
    private static PreloadManager sPreloadManager;
    /**
     * A single thread means downloads run one at a time in the order they were submitted.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Keyed by raw URL, so each URL is queued once; a finished or failed task removes itself,
     * while a cancelled one stays so it can be resumed.
     */
    private final Map<String, PreloadTask> mPreloadTasks = new LinkedHashMap<>();
    private final File mCacheDir;
    /**
     * While false, added tasks are stored but not started.
     */
    private boolean mIsStartPreload = true;

    private PreloadManager(Context context) {
        mCacheDir = ProxyVideoCacheManager.getCacheDir(context);
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            sPreloadManager = new PreloadManager(context.getApplicationContext());
        }
        return sPreloadManager;
    }

    public synchronized void addPreloadTask(String rawUrl, int position) {
        // Skips URLs already tracked or already downloaded, so the same URL added from several
        // pages is fetched once.
        if (mPreloadTasks.containsKey(rawUrl) || getCacheFile(rawUrl).exists()) {
            return;
        }
        PreloadTask task = new PreloadTask(rawUrl, position);
        mPreloadTasks.put(rawUrl, task);
        if (mIsStartPreload) {
            task.executeOn(mExecutorService);
        }
    }

    public synchronized void removePreloadTask(String rawUrl) {
        PreloadTask task = mPreloadTasks.remove(rawUrl);
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized void removeAllPreloadTask() {
        for (PreloadTask task : mPreloadTasks.values()) {
            task.cancel();
        }
        mPreloadTasks.clear();
    }

    /**
     * 滑动时暂停预加载，滑动方向上的任务先停下
     */
    public synchronized void pausePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = false;
        for (PreloadTask task : mPreloadTasks.values()) {
            // With position 5, a forward scroll cancels tasks at 5 and below, and a reverse scroll
            // cancels tasks at 5 and above.
            if (isReverseScroll ? task.mPosition >= position : task.mPosition <= position) {
                task.cancel();
            }
        }
    }

    /**
     * 停下后继续预加载滑动方向上还没下载完的视频
     */
    public synchronized void resumePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = true;
        // With position 5, a forward scroll restarts tasks above 5 and a reverse scroll those
        // below 5; tasks on the other side stay stored and idle.
        for (PreloadTask task : new ArrayList<>(mPreloadTasks.values())) {
            if (isReverseScroll ? task.mPosition < position : task.mPosition > position) {
                task.executeOn(mExecutorService);
            }
        }
    }

    /**
     * 已下载完的视频返回本地路径，否则返回原地址
     */
    public String getPlayUrl(String rawUrl) {
        // Only checks the file system, so it needs no lock; the final name exists only after a
        // complete download.
        File file = getCacheFile(rawUrl);
        return file.exists() ? file.getAbsolutePath() : rawUrl;
    }

    private File getCacheFile(String rawUrl) {
        return new File(mCacheDir, Md5Util.toMD5(rawUrl));
    }

    private class PreloadTask implements Runnable {
        private final String mRawUrl;
        private final int mPosition;
        private volatile boolean mCancelled;
        private boolean mRunning;

        PreloadTask(String rawUrl, int position) {
            mRawUrl = rawUrl;
            mPosition = position;
        }

        void executeOn(ExecutorService executorService) {
            // mRunning keeps a task from being queued twice; clearing mCancelled lets a task
            // cancelled earlier run again.
            if (mRunning) {
                return;
            }
            mRunning = true;
            mCancelled = false;
            executorService.execute(this);
        }

        void cancel() {
            mCancelled = true;
        }

        @Override
        public void run() {
            File part = new File(mCacheDir, Md5Util.toMD5(mRawUrl) + ".download");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(mRawUrl).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    // Cancellation is checked before each 8 KB read, so a cancelled download stops
                    // within one buffer.
                    for (int n; !mCancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!mCancelled) {
                    // The rename runs after both streams are closed, so the cache file holds the
                    // whole download.
                    part.renameTo(getCacheFile(mRawUrl));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // After a successful rename the temporary file no longer exists, so this removes
                // only partial or cancelled downloads.
                part.delete();
                synchronized (PreloadManager.this) {
                    mRunning = false;
                    // The lock matches the manager's synchronized methods, so the map and mRunning
                    // change together with them.
                    if (!mCancelled) {
                        mPreloadTasks.remove(mRawUrl);
                    }
                }
            }
        }
    }
}
