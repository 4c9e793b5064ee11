/*
 * Plays the videos of a list of posts full screen in a vertical pager, one page per post, using a
 * single VideoView and controller that are moved into whichever page becomes selected. The list
 * and the starting index arrive as intent extras. The adapter builds the pages, and startPlay
 * finds the attached page whose holder has the wanted index, moves the player into it and starts
 * it. mCurPos remembers the playing index so a repeated selection of the same page does nothing.
 * Activity pause, resume and destroy are forwarded to the one player.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.handmark.pulltorefresh.library.internal.Utils;
import com.sk.weichat.R;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tiktok.TikTokController;
import com.sk.weichat.ui.tiktok.TikTokRenderViewFactory;
import com.sk.weichat.ui.tiktok.VideoView;
import com.sk.weichat.ui.tiktok.cache.PreloadManager;
import com.sk.weichat.view.VerticalViewPager;

import java.util.List;

/**
 * 作品视频全屏播放：intent_data_list 为作品列表，从 intent_play_position 那条开始，上下滑动切换
 */
public class VideoDealitsActcity extends BaseActivity {
    private VerticalViewPager mViewPager;
    private List<PublicMessage> mVideoList;
    private VideoView<TikTokController> mVideoView;
    private TikTokController mController;
    /**
     * -1 matches no page, so the first startPlay call always proceeds.
     */
    private int mCurPos = -1;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_find_video);
        mVideoList = (List<PublicMessage>) getIntent().getSerializableExtra("intent_data_list");
        mVideoView = new VideoView<>(this);
        mVideoView.setLooping(true);
        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());
        mController = new TikTokController(this);
        mVideoView.setVideoController(mController);

        mViewPager = findViewById(R.id.vvp);
        // Keeps up to four pages on each side attached, so startPlay can usually find the selected
        // page among the pager's children.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new Tiktok2Adapter(mVideoList, this));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                startPlay(position);
            }
        });
        final int position = getIntent().getIntExtra("intent_play_position", 0);
        mViewPager.setCurrentItem(position);
        // Defers the first startPlay until the pager has laid out its pages; if onPageSelected
        // already started this page, the mCurPos check makes this call do nothing.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                startPlay(position);
            }
        });
    }

    /**
     * 把唯一的播放器移到该位置的页面里播放
     */
    private void startPlay(int position) {
        if (position == mCurPos) {
            return;
        }
        // Only pages attached as children can match; if none has this position, nothing plays and
        // mCurPos keeps its old value.
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) mViewPager.getChildAt(i).getTag();
            if (viewHolder.mPosition == position) {
                // Releasing first stops the previous page's playback and returns the player to
                // idle, which start needs before it will prepare a new URL.
                mVideoView.release();
                Utils.removeViewFormParent(mVideoView);
                // Only the first video of the post is played; getPlayUrl returns the cached local
                // file if preloading finished, otherwise the remote URL.
                String url = mVideoList.get(position).getBody().getVideos().get(0).getOriginalUrl();
                mVideoView.setUrl(PreloadManager.getInstance(this).getPlayUrl(url));
                mController.addControlComponent(viewHolder.mTikTokView, true);
                // Index 0 puts the player beneath the page's own views, such as its cover image.
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                mVideoView.start();
                mCurPos = position;
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.release();
    }
}
