/*
 * Adds no behavior of its own: the context and image list pass straight to
 * MainItemRecyclerViewAdapter, which does all the work.
 */
package com.sk.weichat.adapter;

import android.content.Context;

import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.find.MainItemRecyclerViewAdapter;

import java.util.List;

/**
 * 视频池里一条作品的图片，与广告池的图片条相同
 */
public class VideoPoolItemAdapter extends MainItemRecyclerViewAdapter {

    public VideoPoolItemAdapter(Context context, List<PublicMessage.Resource> images) {
        super(context, images);
    }
}
