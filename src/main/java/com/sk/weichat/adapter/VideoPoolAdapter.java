/*
 * Builds one full-screen page per post for a vertical video feed: a circular avatar, the caption,
 * the nickname, the praise, comment, share and gift counts, and the praise and follow state. Taps
 * on the avatar, name, heart, comment, share, gift and follow views are forwarded with the item
 * position to an AdCommentListener that the host sets; with no listener, these taps do nothing.
 * The playback views (texture, cover, progress bars and seek overlay) are exposed as public holder
 * fields so code outside the adapter can drive them. The heart and comment taps are blocked with a
 * toast when the post forbids them.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sk.weichat.R;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.MediaPlayerTool;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.PlayTextureView;
import com.sk.weichat.view.VideoTouchView;

import java.util.ArrayList;
import java.util.List;

public class VideoPoolAdapter extends RecyclerView.Adapter<VideoPoolAdapter.MainViewHolder> {

    private Context mContext;
    List<PublicMessage> mMessages;
    private MediaPlayerTool mMediaPlayerTool;
    private PagerSnapHelper pagerSnapHelper;
    private VideoPoolItemAdapter viewAdapter = null;
    /**
     * Overwritten on each bind with that post's images, so it holds the most recently bound post,
     * not necessarily the one on screen.
     */
    List<PublicMessage.Resource> imageLists = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    private AdCommentListener adCommentListener;
    private long changeProgressTime;

    public static class MainViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llRight;
        private ImageView ivAvatar;
        public ImageView ivFocus;
        public TextView tvPointHeart;
        public TextView tvPoolComment;
        private TextView tvPoolShare;
        private TextView tvReward;
        private TextView tvTitleContent;
        public VideoTouchView videoTouchView;
        public PlayTextureView playTextureView;
        public ImageView iv_cover;
        public ProgressBar pb_video;
        public ProgressBar pb_play_progress;
        public TextView tv_progress;
        public RelativeLayout rl_change_progress;
        public ImageView iv_change_progress;
        public TextView tv_change_progress;
        public TextView tv_name;
        public ImageView play_state;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            llRight = itemView.findViewById(R.id.llRight);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            ivFocus = itemView.findViewById(R.id.ivFocus);
            tvPointHeart = itemView.findViewById(R.id.tvPointHeart);
            tvPoolComment = itemView.findViewById(R.id.tvPoolComment);
            tvPoolShare = itemView.findViewById(R.id.tvPoolShare);
            tvReward = itemView.findViewById(R.id.tvReward);
            tvTitleContent = itemView.findViewById(R.id.tvTitleContent);
            videoTouchView = itemView.findViewById(R.id.videoTouchView);
            playTextureView = itemView.findViewById(R.id.playTextureView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            pb_video = itemView.findViewById(R.id.pb_video);
            pb_play_progress = itemView.findViewById(R.id.pb_play_progress);
            tv_progress = itemView.findViewById(R.id.tv_progress);
            rl_change_progress = itemView.findViewById(R.id.rl_change_progress);
            iv_change_progress = itemView.findViewById(R.id.iv_change_progress);
            tv_change_progress = itemView.findViewById(R.id.tv_change_progress);
            tv_name = itemView.findViewById(R.id.tv_name);
            play_state = itemView.findViewById(R.id.play_state);
            // Both dimensions match the parent, so each item fills the RecyclerView and only one
            // post is visible at a time.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    public VideoPoolAdapter(Context context, List<PublicMessage> mMessages) {
        this.mContext = context;
        this.mMessages = mMessages;

        viewAdapter = null;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_video_pool, parent, false);
        return new MainViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
        PublicMessage mMessage = mMessages.get(position);
        imageLists = mMessage.getBody().getImages();
        String userId = mMessage.getUserId();
        String avatarURL = AvatarHelper.getAvatarUrl(userId, false);
        // The avatar is decoded as a bitmap and wrapped in a circular drawable in setResource; the
        // error logo goes through Glide's failure path instead, so it is not made circular.
        Glide.with(mContext).load(avatarURL).asBitmap().error(R.mipmap.pic_app_logo).centerCrop().into(new BitmapImageViewTarget(holder.ivAvatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.ivAvatar.setImageDrawable(circularBitmapDrawable);
            }
        });
        holder.tvTitleContent.setText(mMessage.getBody().getText());
        int isPraise = mMessage.getIsPraise();
        int isCanPraise = mMessage.getIsCanPraise();
        int isCanComment = mMessage.getIsCanComment();
        // Every post needs at least one video; get(0) throws on an empty list.
        String first_frame_url = mMessage.getBody().getVideos().get(0).getThumbnailUrl();
        // 0 means not yet praised and shows icon_testlove; any other value shows pic_pool_point.
        if (isPraise == 0) {
            Drawable drawableTop = mContext.getResources().getDrawable(R.drawable.icon_testlove);
            holder.tvPointHeart.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        } else {
            Drawable drawableTop = mContext.getResources().getDrawable(R.drawable.pic_pool_point);
            holder.tvPointHeart.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
        }
        int attention = mMessage.getIsAttention();
        // INVISIBLE rather than GONE keeps the follow button's space, so the layout does not shift
        // between followed and unfollowed posts.
        if (attention == 0) {
            holder.ivFocus.setVisibility(View.VISIBLE);
        } else {
            holder.ivFocus.setVisibility(View.INVISIBLE);
        }
        CoreManager.requireSelf(mContext);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // receives the taps.
                if (adCommentListener != null) {
                    adCommentListener.clickAvatar(position);
                }
            }
        });
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickAvatar(position);
                }
            }
        });
        // Counts are turned into strings with + "" so setText does not read the int as a resource
        // id.
        holder.tvPointHeart.setText(mMessage.getCount().getPraise() + "");
        holder.tvPoolShare.setText(mMessage.getCount().getShare() + "");
        holder.tvPoolComment.setText(mMessage.getCount().getComment() + "");
        holder.tvReward.setText(mMessage.getCount().getGift() + "");
        holder.tv_name.setText("@" + mMessage.getNickName());
        holder.tvPointHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag value of 1 forbids praising: the tap shows a toast and the listener is
                // not called.
                if (isCanPraise == 1) {
                    ToastUtil.showToast(mContext, "该广告禁止点赞");
                } else {
                    if (adCommentListener != null) {
                        adCommentListener.clickPraise(position, holder.tvPointHeart);
                    }
                }
            }
        });
        holder.tvPoolComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same rule as praise: a value of 1 blocks commenting with a toast.
                if (isCanComment == 1) {
                    ToastUtil.showToast(mContext, "该广告禁止评论");
                } else {
                    if (adCommentListener != null) {
                        adCommentListener.clickComment(position, holder.tvPoolComment);
                    }
                }
            }
        });
        holder.tvPoolShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickShare(position);
                }
            }
        });
        holder.tvReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickReward(position);
                }
            }
        });
        holder.ivFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickFocus(position, holder.ivFocus);
                }
            }
        });
        //修改进度条颜色
        holder.pb_play_progress.getProgressDrawable().setColorFilter(
                ContextCompat.getColor(mContext, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);

    }

    @Override
    public int getItemCount() {
        // A null message list yields zero pages.
        return mMessages == null ? 0 : mMessages.size();
    }

    /**
     * Set by the host through setCurrentVerticalIndex; it starts at the first page.
     */
    private int currentVerticalIndex = 0;

    public void setCurrentVerticalIndex(int currentVerticalIndex) {
        this.currentVerticalIndex = currentVerticalIndex;
    }

    /**
     * Callbacks for the page's interactive views; each one receives the adapter position, and
     * praise, comment and follow also receive the tapped view.
     */
    public interface AdCommentListener {
        void clickAvatar(int position);

        void clickPraise(int position, TextView tvPointHeart);

        void clickComment(int position, TextView tvPoolComment);

        void clickShare(int position);

        void clickReward(int position);

        void clickFocus(int position, ImageView iv);
    }

    public void setAdCommentListener(AdCommentListener adCommentListener) {
        this.adCommentListener = adCommentListener;
    }
}
