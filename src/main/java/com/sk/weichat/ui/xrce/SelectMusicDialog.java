/*
 * A dialog that lists background music fetched from the server. show loads the list only while
 * mItems is empty. The load fills mItems with the parsed entries and the adapter with their names
 * in the same order, so a tapped position indexes both. download copies the tapped entry's file on
 * a new thread into the video folder. Then, on the UI thread, it stores the local path, calls the
 * listener and closes the dialog.
 */
package com.sk.weichat.ui.xrce;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.util.FileUtil;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okio.BufferedSink;
import okio.Okio;

/**
 * 选背景音乐：列表来自服务器，点一首先下载到本地，再把它交给 listener
 */
public class SelectMusicDialog extends Dialog {
    private final Activity mActivity;
    private final OnSelectListener mListener;
    private final String mToken;
    private final String mMusicListUrl;
    // 音乐地址相对于这个文件地址
    private final String mFileUrl;
    /**
     * Runs parallel to mAdapter: entry i here is the name shown at row i.
     */
    private final List<AudioItem> mItems = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;

    public interface OnSelectListener {
        void onSelect(AudioItem item);
    }

    public static class AudioItem {
        private String name;
        private String url;
        /**
         * 下载到本地的文件路径
         */
        public String path;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public SelectMusicDialog(Activity activity, OnSelectListener listener, String token, String musicListUrl, String fileUrl) {
        super(activity);
        mActivity = activity;
        mListener = listener;
        mToken = token;
        mMusicListUrl = musicListUrl;
        mFileUrl = fileUrl;
        setTitle("选择音乐");
        ListView listView = new ListView(activity);
        // Starts empty and only receives names added by loadMusic.
        mAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> download(mItems.get(position)));
        setContentView(listView);
    }

    @Override
    public void show() {
        super.show();
        // Reopening the dialog after a successful load reuses the list instead of fetching it
        // again.
        if (mItems.isEmpty()) {
            loadMusic();
        }
    }

    private void loadMusic() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", mToken);
        HttpUtils.get().url(mMusicListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<AudioItem>(AudioItem.class) {
                    @Override
                    public void onResponse(ArrayResult<AudioItem> result) {
                        // A null data list counts as failure and shows the server message; an
                        // empty list just leaves the dialog empty.
                        if (result.getData() == null) {
                            ToastUtil.showToast(mActivity, result.getResultMsg());
                            return;
                        }
                        mItems.addAll(result.getData());
                        for (AudioItem item : result.getData()) {
                            mAdapter.add(item.getName());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(mActivity);
                    }
                });
    }

    private void download(AudioItem item) {
        new Thread(() -> {
            // The local name is "music_" plus the last path segment of the item URL, so
            // "/a/b/song.mp3" becomes "music_song.mp3". Two tracks with the same file name
            // therefore share one local file.
            File file = new FileUtil().createFile("music_" + new File(item.getUrl()).getName());
            // The full address is mFileUrl and the item URL joined with no separator added.
            try (InputStream in = new URL(mFileUrl + item.getUrl()).openStream();
                 BufferedSink out = Okio.buffer(Okio.sink(file))) {
                out.writeAll(Okio.source(in));
            } catch (Exception e) {
                // Any failure, including failing to open the connection, shows a toast and leaves
                // the dialog open so another track can be tapped.
                mActivity.runOnUiThread(() -> ToastUtil.showToast(mActivity, "音乐下载失败"));
                return;
            }
            // This runs only after the copy has finished and both streams are closed; it then sets
            // the path, notifies the listener and dismisses.
            mActivity.runOnUiThread(() -> {
                item.path = file.getAbsolutePath();
                mListener.onSelect(item);
                dismiss();
            });
        }).start();
    }
}
