/*
 * Shows a vertically paged feed of videos fetched from the ad list endpoint and plays the page on
 * screen with one shared VideoView. onActivityCreated builds the pager and the player, then
 * addData requests the first entries; when records arrive, startPlay(0) is posted to run after the
 * pager has handled the change. Each page selection moves the shared player into the selected
 * page's container. Scroll-state changes pause preloading while the pager moves and resume it when
 * it settles, passing mCurPos and the scroll direction. onDestroy releases the player, drops
 * preload tasks and clears the cache.
 */
package com.sk.weichat.ui.newvideo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.handmark.pulltorefresh.library.internal.Utils;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.tiktok.L;
import com.sk.weichat.ui.tiktok.TikTokController;
import com.sk.weichat.ui.tiktok.TikTokRenderViewFactory;
import com.sk.weichat.ui.tiktok.VideoView;
import com.sk.weichat.ui.tiktok.cache.PreloadManager;
import com.sk.weichat.ui.tiktok.cache.ProxyVideoCacheManager;
import com.sk.weichat.view.VerticalViewPager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class NewFindVideoFragment extends EasyFragment {
    private VerticalViewPager mViewPager;
    private Tiktok2Adapter mTiktok2Adapter;
    private List<PublicMessage> mVideoList = new ArrayList<>();

    private VideoView mVideoView;
    private TikTokController mController;

    /**
     * Position whose page currently holds the player; starts at 0 and changes only after startPlay
     * has attached and started the player on a page.
     */
    private int mCurPos;
    private PreloadManager mPreloadManager;


    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_new_find_video;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean viewCreated) {
        initViewPager();
        initVideoView();
        // Must be set before addData, because its response leads to startPlay, which resolves play
        // URLs through this manager.
        mPreloadManager = PreloadManager.getInstance(getActivity());
        addData();
        mViewPager.setCurrentItem(0);
    }

    private void initVideoView() {
        mVideoView = new VideoView<>(getContext());
        // The same player is reused for every page; looping keeps the current video replaying
        // until the user swipes away.
        mVideoView.setLooping(true);

        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());

        mController = new TikTokController(getContext());
        mVideoView.setVideoController(mController);
    }

    private void initViewPager() {
        mViewPager = (VerticalViewPager) findViewById(R.id.vvp);
        // Keeps up to four pages on each side alive as child views, so startPlay can find the
        // holder of a newly selected page among the pager's children.
        mViewPager.setOffscreenPageLimit(4);
        mTiktok2Adapter = new Tiktok2Adapter(mVideoList, getActivity());
        mViewPager.setAdapter(mTiktok2Adapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            /**
             * 当前是否反向滑动
             */
            private boolean mIsReverseScroll;
            private int mCurItem;

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Reselecting the page that already plays does nothing. Because mCurPos starts at
                // 0, page 0 is never started from here; its first start comes from addData.
                if (position == mCurPos) return;
                startPlay(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == mCurItem) return;
                // Compares with the page that was current when the drag began: with mCurItem 3, a
                // reported position 2 means a backward scroll and sets the flag true, while
                // position 3 returns early and position 4 sets it false.
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // Records the page at the start of a drag, the reference that onPageScrolled
                    // uses to tell direction.
                    mCurItem = mViewPager.getCurrentItem();
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //开始预加载
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    //滑动时暂停预加载
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });
    }

    private void startPlay(int position) {
        // Searches the pager's children for the one whose holder is bound to position; each
        // child's tag must be a Tiktok2Adapter.ViewHolder for the cast to succeed. If no child
        // matches, nothing plays and mCurPos keeps its old value.
        int count = mViewPager.getChildCount();

        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) itemView.getTag();

            if (viewHolder.mPosition != position) continue;
            // The shared player is stopped and detached from its previous page first; a View can
            // have only one parent, so adding it to the new container without removal would throw.
            mVideoView.release();
            Utils.removeViewFormParent(mVideoView);

            PublicMessage param = mVideoList.get(position);

            // Plays the first video of the message, through whatever URL the preload manager maps
            // its original URL to.
            String videoUrl = mPreloadManager.getPlayUrl(param.getBody().getVideos().get(0).getOriginalUrl());
            L.i("startPlay: " +
                    "position: " + position + "  url: " + videoUrl);
            mVideoView.setUrl(videoUrl);
            mController.addControlComponent(viewHolder.mTikTokView, true);
            // Index 0 puts the player beneath the page's other children, such as the controller
            // overlay.
            viewHolder.mPlayerContainer.addView(mVideoView, 0);
            mVideoView.start();
            mCurPos = position;
            break;
        }
    }

    public void addData() {
        // Requests the first 20 entries, page index 0, with the user's access token.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageSize", "20");
        params.put("pageIndex", "0");

        HttpUtils.get().url(coreManager.getConfig().AD_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<PublicMessage>(PublicMessage.class) {
                    @Override
                    public void onResponse(ArrayResult<PublicMessage> result) {
                        Logger.d(result.getData());
                        List<PublicMessage> data = result.getData();

                        // Null or empty data leaves the list as it was and starts no playback.
                        if (data != null && data.size() > 0) {
                            mVideoList.addAll(data);

                            mTiktok2Adapter.notifyDataSetChanged();
                            // Posted rather than called at once, so it runs after the pager has
                            // handled the data change and can lay out the page views that
                            // startPlay looks for.
                            mViewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    startPlay(0);
                                }
                            });
                        }

                        mTiktok2Adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared player, cancels pending preloads and clears the proxy cache, so no
        // cached video outlives this screen.
        mVideoView.release();
        mPreloadManager.removeAllPreloadTask();
        ProxyVideoCacheManager.clearAllCache(getActivity());
    }
}
