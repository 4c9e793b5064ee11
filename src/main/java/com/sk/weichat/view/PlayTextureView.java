/*
 * A plain TextureView with only the XML constructor, so it is created from layouts rather than in
 * code.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 视频画面
 */
public class PlayTextureView extends TextureView {

    public PlayTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
