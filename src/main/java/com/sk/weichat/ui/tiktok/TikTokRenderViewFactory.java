/*
 * Creates a plain TextureView for VideoView to draw into; create returns a new factory on each
 * call.
 */
package com.sk.weichat.ui.tiktok;

import android.content.Context;
import android.view.TextureView;

/**
 * 生成播放器画面所用的 TextureView
 */
public class TikTokRenderViewFactory {

    public static TikTokRenderViewFactory create() {
        return new TikTokRenderViewFactory();
    }

    public TextureView createRenderView(Context context) {
        return new TextureView(context);
    }
}
