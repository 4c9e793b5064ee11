/*
 * Publishes a video ad. onCreate reads the local video and cover paths from the intent and shows
 * the cover. release checks the text, then chains two uploads and a send. Each upload reads a
 * whole file into memory, Base64-encodes it and posts it, and its success callback starts the next
 * step, so the video upload, the cover upload and the send run strictly one after another. One
 * progress dialog covers the whole chain; each failure path dismisses it and shows a toast, and
 * only a successful send broadcasts and finishes.
 */
package com.sk.weichat.ui.trill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.sk.weichat.R;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okio.BufferedSource;
import okio.Okio;

/**
 * 发布视频广告：上传剪辑好的视频和封面，再把广告发出去，成功后关掉剪辑页面
 */
public class ReleasexActivity extends BaseActivity {
    /**
     * These are the local file paths read once from the intent extras and uploaded by release.
     */
    private String mVideoPath;
    private String mThumbPath;
    private EditText mEtContent;

    /**
     * This is the continuation for upload. It is called with the returned URL only when the upload
     * answers with result code 1.
     */
    private interface OnUploadListener {
        void onUploaded(String url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasex);
        mVideoPath = getIntent().getStringExtra("video_path");
        mThumbPath = getIntent().getStringExtra("video_thumb");
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("发布广告");
        ImageView ivThumb = findViewById(R.id.iv_thumb);
        // The cover preview is skipped when no cover extra was given.
        if (mThumbPath != null) {
            Glide.with(this).load(new File(mThumbPath)).into(ivThumb);
        }
        mEtContent = findViewById(R.id.et_content);
        findViewById(R.id.tv_release).setOnClickListener(v -> release());
    }

    private void release() {
        // The text is trimmed, so input of only spaces counts as empty and is rejected before any
        // network call.
        String text = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(mContext, "请输入广告内容");
            return;
        }
        // Whichever step ends the chain dismisses this dialog: a failed read, a failed upload, or
        // the final send response.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        // The nested callbacks fix the order: the cover is uploaded only after the video URL is
        // known, and send receives both URLs.
        upload(mVideoPath, videoUrl -> upload(mThumbPath, thumbUrl -> send(text, videoUrl, thumbUrl)));
    }

    private void upload(String path, OnUploadListener listener) {
        File file = new File(path);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("name", file.getName());
        // readByteArray loads the full file, and Base64 grows it by a third, so a 30 MB video
        // becomes a 40 MB string in the params. NO_WRAP keeps that string free of line breaks.
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            params.put("data", Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP));
        } catch (IOException e) {
            // On a read failure the listener is never called, so the rest of the chain stops here.
            DialogHelper.dismissProgressDialog();
            ToastUtil.showToast(mContext, "文件读取失败");
            return;
        }
        HttpUtils.post().url(coreManager.getConfig().UPLOAD_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // Result code 1 means success; any other code ends the chain with the
                        // server message.
                        if (result.getResultCode() == 1) {
                            listener.onUploaded(result.getData());
                        } else {
                            DialogHelper.dismissProgressDialog();
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    private void send(String text, String videoUrl, String thumbUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("type", "4");
        params.put("text", text);
        // Both fields are JSON arrays with one resource each. The video entry uses the cover as
        // its thumbnail, and the image entry uses the cover URL for both the original and the
        // thumbnail.
        params.put("videos", JSON.toJSONString(Collections.singletonList(resource(videoUrl, thumbUrl))));
        params.put("images", JSON.toJSONString(Collections.singletonList(resource(thumbUrl, thumbUrl))));
        HttpUtils.get().url(coreManager.getConfig().MSG_ADD_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        DialogHelper.dismissProgressDialog();
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "发布成功");
                            // Only after a successful send, this broadcasts the close action to
                            // any registered receivers and then finishes this screen.
                            sendBroadcast(new Intent("com.client.kuaiyu.action.colse_trill"));
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    /**
     * Builds one PublicMessage.Resource from an original URL and a thumbnail URL.
     */
    private static PublicMessage.Resource resource(String originalUrl, String thumbnailUrl) {
        PublicMessage.Resource resource = new PublicMessage.Resource();
        resource.setOriginalUrl(originalUrl);
        resource.setThumbnailUrl(thumbnailUrl);
        return resource;
    }
}
