/*
 * Holds the TikTokView of the page now playing and hides its thumbnail while the player is playing
 * or paused, showing it again in every other state.
 */
package com.sk.weichat.ui.tiktok;

import android.content.Context;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.view.TikTokView;

/**
 * 短视频页的控制器：把播放状态告诉当前页的 TikTokView，开始播放后收起封面，停下后再显示
 */
public class TikTokController {
    private TikTokView mControlComponent;

    public TikTokController(Context context) {
    }

    /**
     * @param isPrivate true 表示该视图留在自己的页面布局里，只接收播放状态
     */
    public void addControlComponent(TikTokView view, boolean isPrivate) {
        // Each call replaces the previous view, so only the most recently added page receives
        // state updates.
        mControlComponent = view;
    }

    void setPlayState(int playState) {
        // Before any view is added, state changes are ignored.
        if (mControlComponent == null) {
            return;
        }
        boolean playing = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED;
        mControlComponent.findViewById(R.id.iv_thumb).setVisibility(playing ? View.GONE : View.VISIBLE);
    }
}
