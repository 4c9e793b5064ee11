/*
 * Plays one URL with the platform MediaPlayer into a TextureView that it adds on first start, and
 * reports each state change to its controller. start either resumes from pause or, from idle,
 * builds a new player and prepares it asynchronously; onPrepared starts playback only if the state
 * is still preparing, so a pause during preparation holds it. The Surface is created and dropped
 * by the TextureView callbacks and attached to whichever player exists then. release must run
 * before a new URL can start, because start ignores every state other than idle and paused.
 */
package com.sk.weichat.ui.tiktok;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * 短视频播放器：平台的 MediaPlayer 画在 TextureView 上，准备好后自动开始，播放状态交给控制器
 */
public class VideoView<P extends TikTokController> extends FrameLayout implements MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private MediaPlayer mMediaPlayer;
    /**
     * True only between onPrepared and the next release; it tells start whether a paused player
     * can resume at once.
     */
    private boolean mPrepared;
    private int mCurrentPlayState = STATE_IDLE;
    private String mUrl;
    private boolean mLooping;
    private P mVideoController;
    private TikTokRenderViewFactory mRenderViewFactory = TikTokRenderViewFactory.create();
    private TextureView mRenderView;
    private Surface mSurface;

    public VideoView(Context context) {
        super(context);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setRenderViewFactory(TikTokRenderViewFactory renderViewFactory) {
        mRenderViewFactory = renderViewFactory;
    }

    public void setVideoController(P videoController) {
        mVideoController = videoController;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * 暂停中则继续播放，否则从 url 开始准备，准备好后自动播放
     */
    public void start() {
        // Pausing during preparation leaves mPrepared false, so start only goes back to preparing
        // and onPrepared starts playback later.
        if (mCurrentPlayState == STATE_PAUSED) {
            if (mPrepared) {
                mMediaPlayer.start();
                setPlayState(STATE_PLAYING);
            } else {
                setPlayState(STATE_PREPARING);
            }
            return;
        }
        // A player already preparing or playing, or a missing URL, ends here; for example, calling
        // start twice creates only one player.
        if (mCurrentPlayState != STATE_IDLE || TextUtils.isEmpty(mUrl)) {
            return;
        }
        // The render view is created once and kept across releases, so later players reuse the
        // surface that already exists.
        if (mRenderView == null) {
            mRenderView = mRenderViewFactory.createRenderView(getContext());
            mRenderView.setSurfaceTextureListener(this);
            addView(mRenderView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setLooping(mLooping);
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            release();
        }
    }

    public void pause() {
        // Only a playing player is paused on the platform; a preparing one is just marked paused
        // so onPrepared will not start it.
        if (mCurrentPlayState == STATE_PLAYING) {
            mMediaPlayer.pause();
        }
        if (mCurrentPlayState == STATE_PLAYING || mCurrentPlayState == STATE_PREPARING) {
            setPlayState(STATE_PAUSED);
        }
    }

    public boolean isPlaying() {
        return mCurrentPlayState == STATE_PLAYING;
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // mUrl is kept, so a plain start after release prepares the same video again.
        mPrepared = false;
        setPlayState(STATE_IDLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        // If the state changed to paused during preparation, playback waits for the next start.
        if (mCurrentPlayState == STATE_PREPARING) {
            mp.start();
            setPlayState(STATE_PLAYING);
        }
    }

    private void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Detaches the surface from any player before it goes away; returning true lets the
        // TextureView release its SurfaceTexture itself.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
