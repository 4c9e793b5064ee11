/*
 * RecyclerView adapter that shows each PublicMessage.Resource in the given list as a
 * center-cropped ImageView. Glide loads each image from its original URL and falls back to the
 * defaultpic drawable when loading fails.
 */
package com.sk.weichat.ui.find;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sk.weichat.R;
import com.sk.weichat.bean.circle.PublicMessage;

import java.util.List;

/**
 * 一条广告的图片，横向一张接一张
 */
public class MainItemRecyclerViewAdapter extends RecyclerView.Adapter<MainItemRecyclerViewAdapter.ImageHolder> {
    private Context mContext;
    /**
     * Held as passed in; null is allowed and gives zero items.
     */
    private List<PublicMessage.Resource> mImages;

    public MainItemRecyclerViewAdapter(Context context, List<PublicMessage.Resource> images) {
        mContext = context;
        mImages = images;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Items are built in code with no layout file. MATCH_PARENT on both sides makes each image
        // fill the RecyclerView's viewport.
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        Glide.with(mContext).load(mImages.get(position).getOriginalUrl()).error(R.drawable.defaultpic).into(holder.ivImage);
    }

    @Override
    public int getItemCount() {
        return mImages == null ? 0 : mImages.size();
    }

    /**
     * Holder whose item view is the ImageView itself, so no findViewById lookup is needed.
     */
    static class ImageHolder extends RecyclerView.ViewHolder {
        private final ImageView ivImage;

        ImageHolder(ImageView itemView) {
            super(itemView);
            ivImage = itemView;
        }
    }
}
