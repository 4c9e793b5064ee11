/*
 * Previews a recorded video passed in by intent and lets the user re-encode it with a different
 * speed, audio volume or background music, then compresses it and opens the release screen. Each
 * edit runs through the FFmpeg wrappers, whose callbacks update mCurrPath and post integer codes
 * to the handler. The handler replays the current file, shows an error toast or updates the
 * progress label. mVideoPath is the source that speed and volume edits start from, while mCurrPath
 * is what gets played and compressed. A close broadcast finishes the activity; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.sk.weichat.ui.xrce;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.trill.MarqueTextView;
import com.sk.weichat.ui.trill.ReleasexActivity;
import com.sk.weichat.util.RecorderUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;
import fm.jiecao.jcvideoplayer_lib.OnJcvdListener;

import java.io.File;

public class PreviewxActivity extends BaseActivity implements View.OnClickListener {
    private JCVideoViewbyXuan mVideoView;
    private LinearLayout mWaitDialog;
    private TextView mTvLoding;
    private RelativeLayout mRlTop;
    private RelativeLayout mRlBottom;
    private Xspeedbar mSpeedBar;
    private Xvolumebar mVolumeBar;
    private MarqueTextView mTvBgmName;
    private SelectMusicDialog mSelectDialog;
    private ImageView mAvatarImg;
    private String mHitText;
    /**
     * Path that is currently played and that compressVideo will encode; every edit callback
     * reassigns it.
     */
    private String mCurrPath;
    /**
     * Base file for speed and volume edits. Only a successful changeMusic replaces it, so a later
     * speed change works on the music-merged file.
     */
    private String mVideoPath;
    /**
     * Null until the first pick, so the first selected track never matches and always triggers
     * changeMusic.
     */
    private String mCurrBgmPath;
    private String mCurrBgmName;
    /**
     * Set when compression starts and forwarded to the release screen.
     */
    private String thumbPath;

    /**
     * Finishes this preview when the close action is broadcast.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_previewx);

        mVideoPath = getIntent().getStringExtra("file_path");
        mCurrBgmName = getIntent().getStringExtra("music_name");
        mCurrPath = mVideoPath;
        // A missing file is only logged; init() still tries to play it.
        if (!new File(mCurrPath).exists()) {
            Log.e("xuan", "onCreate: 视频文件不存在");
        }

        Log.e("xuan", "onCreate: " + mVideoPath);
        init();
        broadcast();
    }


    private void broadcast() {
        IntentFilter filer = new IntentFilter();
        // Must match the action string used by whoever sends the close broadcast.
        filer.addAction("com.client.kuaiyu.action.colse_trill");
        registerReceiver(closeReceiver, filer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in broadcast(), called from onCreate.
        unregisterReceiver(closeReceiver);
    }

    /**
     * 初始化控件与监听
     */
    private void init() {
        mVideoView = findViewById(R.id.x_video);
        mWaitDialog = findViewById(R.id.ll_loding);
        mTvLoding = findViewById(R.id.tv_loading);
        mRlTop = findViewById(R.id.rl_control_top);
        mRlBottom = findViewById(R.id.rl_control_bottom);
        mSpeedBar = findViewById(R.id.bar_change);
        mTvBgmName = findViewById(R.id.tv_bgname);

        mVolumeBar = findViewById(R.id.bar_volume);

        Xpreprogressbar bar = findViewById(R.id.xpb_pro);
        // Drives the thin progress bar: it starts over the full duration once playback is prepared
        // and clears on completion.
        mVideoView.addOnJcvdListener(new OnJcvdListener() {
            @Override
            public void onPrepared() {
                long d = mVideoView.getDuration();
                bar.play(0, d);
            }

            @Override
            public void onCompletion() {
                bar.clear();
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onReset() {

            }
        });
        mAvatarImg = findViewById(R.id.iv_disc);
        AvatarHelper.getInstance().displayAvatar(coreManager.getSelf().getUserId(), mAvatarImg, true);

        findViewById(R.id.ll_music).setOnClickListener(this);
        findViewById(R.id.ll_volume).setOnClickListener(this);
        findViewById(R.id.ll_effect).setOnClickListener(this);
        findViewById(R.id.ll_cover).setOnClickListener(this);
        findViewById(R.id.ll_filter).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_next).setOnClickListener(this);
        mWaitDialog.setOnClickListener(this);
        mVideoView.play(mVideoPath);
        // Falls back to a fixed label when no music name came with the intent.
        mTvBgmName.setText(TextUtils.isEmpty(mCurrBgmName) ? "原生音效" : mCurrBgmName);
        mSpeedBar.addOnChangeListener((progress) -> {
            // Maps slider steps to speed in quarter steps, for example progress 0 gives 0.5, 2
            // gives 1.0 (the unedited file) and 6 gives 2.0.
            float n = 0.5f + 0.25f * progress;
            Log.e("xuan", "init: 选择速度" + n);
            changeSpeed(n);
        });
        mVolumeBar.addOnChangeListener((progress) -> {
            // Centres the slider at 50 and scales by 0.3 per step, truncating toward zero: 50
            // gives 0, 60 gives 3, 55 gives 1 (1.5 truncated) and 0 gives -15.
            int v = (int) (((float) (progress - 50) / 10) * 3);
            Log.e("xuan", "选择音量 Volume: " + v);
            changeVolume(v);
        });
        mSelectDialog = new SelectMusicDialog(this, (audioItem) -> {
            // Picking the track that is already applied does not re-encode.
            if (!audioItem.path.equals(mCurrBgmPath)) {
                mCurrBgmPath = audioItem.path;
                mCurrBgmName = audioItem.getName();
                // The name is repeated three times so the scrolling label has enough text.
                mTvBgmName.setText(audioItem.getName() + "  " + audioItem.getName() + "   " + audioItem.getName());
                changeMusic(mCurrBgmPath);
            }
        }, getToken(), getAppconfig().GET_MUSIC_LIST, getAppconfig().downloadAvatarUrl);
        // Both bars start hidden; onClick toggles them.
        mVolumeBar.setVisibility(View.GONE);
        mSpeedBar.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_music:
                mSelectDialog.show();
                break;
            case R.id.ll_volume:
                // Showing one bar hides the other, so at most one is visible at a time.
                mSpeedBar.setVisibility(View.GONE);
                mVolumeBar.setVisibility(mVolumeBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_effect:
                mVolumeBar.setVisibility(View.GONE);
                mSpeedBar.setVisibility(mSpeedBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_cover:
                onCover();
                break;
            case R.id.ll_filter:
                showToast("功能开发开发中");
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_next:
                onNext();
                break;
            default:
                break;
        }
    }

    private void onCover() {


    }

    /**
     * Dispatches worker results on the main looper. Codes 0 to 100 are progress percentages; codes
     * above 100 are outcomes and always close the wait overlay.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                case 1005:
                case 1009:
                    // Reloads the player with mCurrPath after a music, speed or volume job. A
                    // failed music job also sends 1001, so the unchanged file replays.
                    mVideoView.play(mCurrPath);
                    break;
                case 1003:
                    Log.e("xuan", "压缩完成" + mCurrPath);
                    intentRelease(mCurrPath);
                    break;
                case 1004:
                    showToast("视频压缩失败");
                    break;
                case 1006:
                    showToast("视频变速失败");
                    break;
                case 1010:
                    showToast("修改音量失败");
                    break;
                default:
                    // 0-100 为处理进度
                    mTvLoding.setText(mHitText + " " + msg.what + "%");
                    break;
            }
            // Only outcome codes pass this check, because progress values are clamped to 100
            // before they are posted.
            if (msg.what > 100) {
                showWaitDialog(false, "");
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * 压缩
     */
    private void compressVideo() {
        showWaitDialog(true, "压缩中");
        // The thumbnail is taken from the file before compression.
        thumbPath = RecorderUtils.saveThumbByStrote(mCurrPath);
        String outfilePath = RecorderUtils.getVideoFileByTime();
        String[] cmds = RecorderUtils.ffmengComprerssCmd(mCurrPath, outfilePath);
        // The duration goes to exec with the command; progress comes back as a fraction.
        long d = VideoUitls.getDuration(mCurrPath);
        FFmpegCmd.exec(cmds, d, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mCurrPath = outfilePath;
                handler.sendEmptyMessage(1003);
                Log.e("xuan", "onProgress: 压缩成功" + outfilePath);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(1004);
                Log.e("xuan", "onProgress: 压缩失败");
            }

            @Override
            public void onProgress(float progress) {
                // Converts the fraction to a percent clamped to 0 to 100. For example, 0.456
                // becomes 46 and 1.02 becomes 100. This keeps progress messages from colliding
                // with the status codes above 100.
                int c = Math.min(Math.round(progress * 100), 100);
                c = Math.max(c, 0);
                handler.sendEmptyMessage(c);
                Log.e("xuan", "onProgress: 正在压缩 " + d + " , curr " + c);
            }
        });
    }

    /**
     * 变速
     */
    private void changeSpeed(float speed) {
        // Normal speed returns to the base file without encoding.
        if (speed == 1f) {
            mCurrPath = mVideoPath;
            handler.sendEmptyMessage(1005);
            return;
        }

        // The output name is derived from mVideoPath and the speed, so speeds never compound. An
        // earlier result for the same speed is reused.
        File file = new File(RecorderUtils.changeFileNameBySpeed(mVideoPath, speed));
        mCurrPath = file.getAbsolutePath();
        if (file.exists()) {
            // A cached file plays straight away, with no wait overlay or handler message.
            mVideoView.play(file.getAbsolutePath());
            return;
        }

        showWaitDialog(true, "修改中");
        EpEditor.changePTS(mVideoPath, file.getAbsolutePath(), speed, EpEditor.PTS.ALL, new OnEditorListener() {
            @Override
            public void onSuccess() {
                handler.sendEmptyMessage(1005);
            }

            @Override
            public void onFailure() {
                // On failure, playback falls back to the base file before the error toast.
                mCurrPath = mVideoPath; //保持播放原来的视频
                handler.sendEmptyMessage(1006);
            }

            @Override
            public void onProgress(float progress) {
                int c = Math.min(Math.round(progress * 100), 100);
                c = Math.max(c, 0);
                handler.sendEmptyMessage(c);
            }
        });
    }

    private void changeVolume(int volume) {
        showWaitDialog(true, "修改中");
        // Playback is stopped before encoding; the handler restarts it with code 1009.
        mVideoView.stop();
        // The volume edit also starts from mVideoPath, so its output replaces any speed-changed
        // file as the current path.
        String outFilePath = RecorderUtils.changeFileName(mVideoPath, "vol");

        String[] cmd = RecorderUtils.ffmengVolumeCmd(mVideoPath, outFilePath, volume);
        long d = VideoUitls.getDuration(mVideoPath);
        FFmpegCmd.exec(cmd, d, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mCurrPath = outFilePath;
                handler.sendEmptyMessage(1009);
                Log.e("xuan", "onProgress: 修改声音成功" + outFilePath);
            }

            @Override
            public void onFailure() {
                handler.sendEmptyMessage(1010);
                Log.e("xuan", "onProgress: 压缩声音失败");
            }

            @Override
            public void onProgress(float progress) {
                int c = Math.min(Math.round(progress * 100), 100);
                c = Math.max(c, 0);
                handler.sendEmptyMessage(c);
            }
        });
    }

    private void changeMusic(String path) {
        String outfilePath = RecorderUtils.getVideoFileByTime();
        // Mixes the chosen track into the current file, which may already carry a speed or volume
        // edit.
        EpEditor.music(mCurrPath, path, outfilePath, 0f, 1f, new OnEditorListener() {
            @Override
            public void onSuccess() {
                mCurrPath = outfilePath;
                // The merged file becomes the new base, so later speed and volume edits keep the
                // music.
                mVideoPath = mCurrPath;
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onFailure() {
                // Failure posts the success code too, which closes the overlay and replays the
                // unchanged current file.
                handler.sendEmptyMessage(1001);
            }

            @Override
            public void onProgress(float progress) {
                int c = Math.min(Math.round(progress * 100), 100);
                c = Math.max(c, 0);
                handler.sendEmptyMessage(c);
            }
        });
    }

    private void onNext() {
        Log.e("xuan", "onNext: 压缩前" + mCurrPath);
        // Release is opened only after compression succeeds, through handler code 1003.
        compressVideo();
    }

    public void setControlVisible(boolean b) {
        // INVISIBLE rather than GONE keeps the control bars' layout space.
        int vis = b ? View.VISIBLE : View.INVISIBLE;
        mRlBottom.setVisibility(vis);
        mRlBottom.setVisibility(vis);
        mRlTop.setVisibility(vis);
        mRlTop.setVisibility(vis);
    }

    public void showWaitDialog(boolean b, String hit) {
        int vis = b ? View.VISIBLE : View.INVISIBLE;
        mWaitDialog.setVisibility(vis);
        if (b) {
            // The hint is stored so the handler can append each progress percentage to it.
            mHitText = hit;
            mTvLoding.setText(hit + " 0%");
        }
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }


    private void intentRelease(String outfilePath) {
        Intent intent = new Intent(this, ReleasexActivity.class);
        // The duration is read from the player, so it is that of the file currently loaded.
        long d = mVideoView.getDuration();
        intent.putExtra("video_path", outfilePath);
        intent.putExtra("video_length", d);
        intent.putExtra("video_thumb", thumbPath);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground.
        if (mVideoView != null)
            mVideoView.stop();
    }
}
