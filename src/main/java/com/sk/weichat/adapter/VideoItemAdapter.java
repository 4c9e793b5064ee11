/*
 * Binds each post's first video into a tile that shows the video's server thumbnail and its praise
 * count, plus a review-state label when the mode is "MINE". Tapping a tile opens
 * VideoDealitsActcity with the whole post list, the tapped position and the mode string.
 * getVideoThumbnail pulls a frame from the video itself, and MyTask runs it on a background thread
 * and puts the result on an ImageView. update stores a bitmap list and forces every visible row to
 * rebind.
 */
package com.sk.weichat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sk.weichat.R;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.mine.VideoDealitsActcity;
import com.sk.weichat.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.MainViewHolder> {
    /**
     * Mode string, compared with "MINE" on every bind, so it must be non-null; it is also
     * forwarded unchanged to the detail screen.
     */
    private final String type;

    private Activity mContext;
    private List<PublicMessage> list;
    private ArrayList<Bitmap> bitmaps;

    public class MainViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivImage;
        private final TextView tvNum;
        private final TextView examine_state;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivAd);
            tvNum = itemView.findViewById(R.id.tvNum);
            examine_state = itemView.findViewById(R.id.examine_state);
        }
    }

    public VideoItemAdapter(List<PublicMessage> list, Activity context, String type) {
        this.list = list;
        this.mContext = context;
        this.type = type;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_person_info_ad_item, parent, false);
        return new MainViewHolder(itemView);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        // Each post must carry at least one video; videos.get(0) throws on an empty list.
        PublicMessage publicMessage = list.get(position);
        // Only the codes 3, -1, 2 and -3 get a label below; any other value hides it.
        int state = publicMessage.getState();
        List<PublicMessage.Resource> videos = publicMessage.getBody().getVideos();
        String VideoUrl = videos.get(0).getOriginalUrl();
        String thumbnailUrl = videos.get(0).getThumbnailUrl();
        // Appending "" turns the count into text; passing the int directly would make setText
        // treat it as a string resource id and fail.
        String praise = publicMessage.getCount().getPraise() + "";
        // Takes the last three characters of the thumbnail URL, or "" for a missing or shorter
        // one. The result is never read.
        String s1 = thumbnailUrl == null || thumbnailUrl.length() < 3 ? "" : thumbnailUrl.substring(thumbnailUrl.length() - 3, thumbnailUrl.length());

        // If the thumbnail fails to load, defaultpic is shown in its place.
        Glide.with(mContext).load(thumbnailUrl).error(R.drawable.defaultpic).into(holder.ivImage);

        // Only "MINE" mode touches the label; in other modes it keeps whatever visibility the
        // layout gives it.
        if (type.equals("MINE")) {
            if (state == 3) {//审核中
                holder.examine_state.setText("审核中");
                holder.examine_state.setTextColor(Color.parseColor("#39B8C5"));
                StringUtils.setDrawbleLeft(mContext, holder.examine_state, R.drawable.icon_examine);
                holder.examine_state.setVisibility(View.VISIBLE);
            } else if (state == -1) {//审核失败
                holder.examine_state.setText("审核失败");
                holder.examine_state.setTextColor(Color.parseColor("#E30E1E"));
                StringUtils.setDrawbleLeft(mContext, holder.examine_state, R.drawable.icon_rejection);
                holder.examine_state.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                holder.examine_state.setText("已完成");
                holder.examine_state.setTextColor(Color.parseColor("#D4D4D6"));
                StringUtils.setDrawbleLeft(mContext, holder.examine_state, R.drawable.icon_xiajia);
                holder.examine_state.setVisibility(View.VISIBLE);
            } else if (state == -3) {//已下架
                holder.examine_state.setText("已下架");
                holder.examine_state.setTextColor(Color.parseColor("#D4D4D6"));
                StringUtils.setDrawbleLeft(mContext, holder.examine_state, R.drawable.icon_xiajia);
                holder.examine_state.setVisibility(View.VISIBLE);
            } else {
                // Hiding it here matters because holders are recycled and could otherwise show the
                // previous post's label.
                holder.examine_state.setVisibility(View.GONE);
            }
        }

        holder.tvNum.setText(praise);
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is cast to Serializable, so it must be a serializable List
                // implementation or the tap throws ClassCastException; the position is the one
                // captured at bind time.
                Intent intent = new Intent(mContext, VideoDealitsActcity.class);
                intent.putExtra("intent_data_list", (Serializable) list);
                intent.putExtra("intent_play_position", position);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
            }
        });

    }

    public void update(ArrayList<Bitmap> bitmaps) {
        // notifyDataSetChanged makes every visible row go through onBindViewHolder again.
        this.bitmaps = bitmaps;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty adapter instead of a crash.
        return list == null ? 0 : list.size();
    }

    /**
     * Extracts a video frame off the main thread and then sets it on the given ImageView on the UI
     * thread.
     */
    class MyTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView img;

        public MyTask(ImageView img) {
            this.img = img;
        }

        //后台运行的子线程
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the video path or URL; reading media can block, so it runs in the
            // background.
            return getVideoThumbnail(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result clears the image.
            img.setImageBitmap(result);
        }
    }

    /**
     * Opens the path with an empty header map and asks MediaMetadataRetriever for a frame; any
     * argument or runtime failure is logged and leaves the result null.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        //MediaMetadataRetriever 是android中定义好的一个类，提供了统一
        //的接口，用于从输入的媒体文件中取得帧和元数据；
        try {
            //根据文件路径获取缩略图
            retriever.setDataSource(videoPath, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release sits in finally so the retriever is freed on both the success and the
                // failure path; errors from release itself are only logged.
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.v("bitmap", "bitmap=" + bitmap);

        // Null when the source could not be opened or no frame was returned.
        return bitmap;
    }
}
