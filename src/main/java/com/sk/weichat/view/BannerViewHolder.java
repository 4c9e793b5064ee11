/*
 * One banner page: createView builds a center-cropped ImageView, and onBind loads the url into it
 * with Glide. onBind needs createView to have run on the same instance, because it reuses
 * mImageView.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zhouwei.mzbanner.holder.MZViewHolder;

/**
 * 轮播图的一页，按地址加载图片
 */
public class BannerViewHolder implements MZViewHolder<String> {
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return mImageView;
    }

    @Override
    public void onBind(Context context, int position, String url) {
        Glide.with(context).load(url).into(mImageView);
    }
}
