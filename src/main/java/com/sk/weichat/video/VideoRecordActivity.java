/*
 * Lets the user pick a video from any content provider, copies it into a new timestamped file in
 * the video directory, and opens PreviewxActivity on the copy. Everything goes through the result
 * handler. A cancelled or empty pick, or a failed copy, shows a toast and leaves this screen open.
 * A successful copy starts the preview with the "file_path" extra and closes this activity.
 */
package com.sk.weichat.video;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.xrce.PreviewxActivity;
import com.sk.weichat.util.RecorderUtils;
import com.sk.weichat.util.ToastUtil;

import java.io.File;
import java.io.InputStream;

import okio.BufferedSink;
import okio.Okio;

/**
 * 拍视频：这里没有摄像头，改为选一个视频文件，复制到视频目录后进入剪辑预览
 */
public class VideoRecordActivity extends BaseActivity {
    private static final int REQUEST_PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        findViewById(R.id.iv_title_left).setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("拍视频");
        findViewById(R.id.tv_pick).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            startActivityForResult(intent, REQUEST_PICK_VIDEO);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the superclass call above.
        if (requestCode != REQUEST_PICK_VIDEO) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            ToastUtil.showToast(mContext, "请选择视频");
            return;
        }
        File file = new File(RecorderUtils.getVideoFileByTime());
        // Both streams are closed when the block ends, whether or not writeAll succeeds.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             BufferedSink out = Okio.buffer(Okio.sink(file))) {
            out.writeAll(Okio.source(in));
        } catch (Exception e) {
            ToastUtil.showToast(mContext, "视频读取失败");
            return;
        }
        Intent intent = new Intent(this, PreviewxActivity.class);
        intent.putExtra("file_path", file.getAbsolutePath());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so going back from the preview does
        // not return here.
        finish();
    }
}
