/*
 * Binds a list of video posts to full-screen pages and recycles the page views through a private
 * pool. instantiateItem takes a pooled view or inflates a new one. It then queues the first
 * video's original URL for preloading, loads the thumbnail and a circular avatar, fills in the
 * text and counters, and sends every tap to the AdCommentListener given to setAdCommentListener.
 * destroyItem detaches the page, cancels the preload for that same URL and puts the view back in
 * the pool for the next instantiateItem. Each post must carry at least one video, because index 0
 * is read without a check.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sk.weichat.R;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.tiktok.cache.PreloadManager;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.TikTokView;

import java.util.ArrayList;
import java.util.List;

public class Tiktok2Adapter extends PagerAdapter {
    /**
     * Held by reference, not copied. A null list counts as empty, so getCount returns 0 and no
     * page is ever instantiated.
     */
    private List<PublicMessage> mVideoBeans;
    private final Context context;
    /**
     * Views that destroyItem detached, kept for reuse. Each one still carries its ViewHolder as
     * its tag, which the ViewHolder constructor set.
     */
    private List<View> mViewPool = new ArrayList<>();
    /**
     * Receives every user action on a page. While it is null, taps do nothing except show the
     * blocking toasts.
     */
    private AdCommentListener adCommentListener;

    public Tiktok2Adapter(List<PublicMessage> videoBeans, Context context) {
        mVideoBeans = videoBeans;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        Context context = container.getContext();

        View item = null;
        // Reuse takes the oldest pooled view first. A reused view keeps its old holder, so every
        // image, text, visibility and listener below must be overwritten, or the previous post's
        // data would show through.
        if (mViewPool.size() > 0) {
            item = mViewPool.get(0);
            mViewPool.remove(0);
        }
        ViewHolder viewHolder;
        if (item == null) {
            // attachToRoot is false because the view is added to the container explicitly just
            // before it is returned.
            item = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, container, false);
            viewHolder = new ViewHolder(item);

        } else {
            viewHolder = (ViewHolder) item.getTag();
        }
        // 设置视频缩略图
        final PublicMessage publicMessage = mVideoBeans.get(position);
        //预加载当前位置的视频
        PreloadManager.getInstance(context).addPreloadTask(publicMessage.getBody().getVideos().get(0).getOriginalUrl(),
                position);
        // The preload queued just before is keyed by the first video's original URL, and
        // destroyItem passes that URL back to removePreloadTask. The thumbnail shows a white
        // placeholder until it loads.
        Glide.with(context)
                .load(publicMessage.getBody().getVideos().get(0).getThumbnailUrl())
                .placeholder(android.R.color.white)
                .into(viewHolder.mThumb);//封面图像

        //头像
        String avatarUrl = AvatarHelper.getAvatarUrl(publicMessage.getUserId(), false);
        // Loads the avatar as a bitmap so that setResource can wrap it in a circular
        // RoundedBitmapDrawable. If the load fails, the round launcher icon is shown instead.
        Glide.with(context).load(avatarUrl)
                .asBitmap()
                .error(R.mipmap.ic_launcher_round)
                .centerCrop()
                .into(new BitmapImageViewTarget(viewHolder.ivAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        viewHolder.ivAvatar.setImageDrawable(circularBitmapDrawable);
                    }
                });


        viewHolder.tvTitleContent.setText(publicMessage.getBody().getText());
        // These flags are captured at bind time. isPraise only chooses the icon below, while the
        // double-tap handler re-reads getIsPraise so it sees changes made after binding. A value
        // of 1 in isCanPraise or isCanComment blocks that action with a toast.
        final int isPraise = publicMessage.getIsPraise();
        final int isCanPraise = publicMessage.getIsCanPraise();
        final int isCanComment = publicMessage.getIsCanComment();

        // 0 means not yet liked and shows icon_testlove. Any other value shows pic_pool_point.
        if (isPraise == 0) {//点赞
            // 未点赞 需点赞
            Drawable drawableTop = context.getResources().getDrawable(R.drawable.icon_testlove);
            viewHolder.tvPointHeart.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);

        } else {
            // 已点赞 需取消
            Drawable drawableTop = context.getResources().getDrawable(R.drawable.pic_pool_point);
            viewHolder.tvPointHeart.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);

        }
        //双击事件
        viewHolder.mTikTokView.setOnTouchSlideListener(new TikTokView.OnTouchSlideListener() {


            // A double tap can only like, never unlike. clickPraise is sent only while the post is
            // still unliked, unlike the heart tap below, which forwards in either state.
            @Override
            public void onDoubleClick() {
                if (isCanPraise == 1) {
                    ToastUtil.showToast(context, "该广告禁止点赞");
                } else {
                    if (publicMessage.getIsPraise() == 0) {
                        if (adCommentListener != null) {
                            adCommentListener.clickPraise(position, viewHolder.tvPointHeart);
                        }
                    }
                }

            }
        });

        // INVISIBLE rather than GONE keeps the follow button's space, so the layout does not shift
        // between followed and unfollowed posts.
        if (publicMessage.getIsAttention() == 0) {// 没关注
            viewHolder.ivFocus.setVisibility(View.VISIBLE);
        } else {// 已关注
            viewHolder.ivFocus.setVisibility(View.INVISIBLE);
        }
        CoreManager.requireSelf(context);


        // Avatar taps and name taps both report clickAvatar with the same position.
        viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickAvatar(position);
                }

            }
        });
        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickAvatar(position);
                }
            }
        });

        //各种数据
        viewHolder.tvPointHeart.setText(publicMessage.getCount().getPraise() + "");
        // Each count is joined with "" to pass a String, because TextView.setText(int) would treat
        // the number as a string resource id.
        viewHolder.tvPoolShare.setText(publicMessage.getCount().getShare() + "");
        viewHolder.tvPoolComment.setText(publicMessage.getCount().getComment() + "");
        viewHolder.tvReward.setText(publicMessage.getCount().getGift() + "");
        viewHolder.tv_name.setText("@" + publicMessage.getNickName());


        // A heart tap forwards whether or not the post is already liked. The listener gets the
        // heart TextView along with the position.
        viewHolder.tvPointHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanPraise == 1) {
                    ToastUtil.showToast(context, "该广告禁止点赞");
                } else {
                    if (adCommentListener != null) {
                        adCommentListener.clickPraise(position, viewHolder.tvPointHeart);
                    }
                }

            }
        });


        // A value of 1 in isCanComment blocks comments with a toast. Otherwise the listener gets
        // the comment TextView along with the position.
        viewHolder.tvPoolComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanComment == 1) {
                    ToastUtil.showToast(context, "该广告禁止评论");
                } else {
                    if (adCommentListener != null) {
                        adCommentListener.clickComment(position, viewHolder.tvPoolComment);
                    }
                }

            }
        });

        viewHolder.tvPoolShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickShare(position);
                }
            }
        });


        viewHolder.tvReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickReward(position);
                }
            }
        });

        // clickFocus receives the follow button itself along with the position.
        viewHolder.ivFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickFocus(position, viewHolder.ivFocus);
                }
            }
        });

        //添加View到容器
        viewHolder.mPosition = position;
        // mPosition, set just above, records which list item this holder now shows. The view is
        // attached here because the inflate call did not attach it.
        container.addView(item);

        // The page view itself serves as the key object, which isViewFromObject matches by
        // identity.
        return item;
    }

    /**
     * Reverses instantiateItem: it detaches the view, cancels the preload by the same first-video
     * URL and pools the view. position must still be a valid index in mVideoBeans when this runs.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View itemView = (View) object;
        container.removeView(itemView);
        //移除预加载
        PublicMessage publicMessage = mVideoBeans.get(position);
        PreloadManager.getInstance(container.getContext()).
                removePreloadTask(publicMessage.getBody().getVideos().get(0).getOriginalUrl());
        mViewPool.add(itemView);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }


    /**
     * Looks up a page's child views once per inflated view. The constructor stores the holder as
     * the view's tag, which is how pooled views get their holder back.
     */
    public static class ViewHolder {
        public FrameLayout mPlayerContainer;
        public ImageView mThumb;
        public int mPosition;
        private TextView tvPoolShare;
        public TextView tvReward;
        private TextView tvTitleContent;
        public TextView tv_name;
        private ImageView ivAvatar;
        public ImageView ivFocus;//关注
        private LinearLayout llRight;
        public TextView tvPointHeart;
        //评论

        public TextView tvPoolComment;

        public TikTokView mTikTokView;


        ViewHolder(View itemView) {
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            // The thumbnail is looked up inside the TikTokView rather than across the whole item.
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mPlayerContainer = itemView.findViewById(R.id.container);
            llRight = itemView.findViewById(R.id.llRight);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);

            ivFocus = itemView.findViewById(R.id.ivFocus);
            tvPointHeart = itemView.findViewById(R.id.tvPointHeart);
            tvPoolComment = itemView.findViewById(R.id.tvPoolComment);
            tvPoolShare = itemView.findViewById(R.id.tvPoolShare);
            tvReward = itemView.findViewById(R.id.tvReward);
            tvTitleContent = itemView.findViewById(R.id.tvTitleContent);
            tv_name = itemView.findViewById(R.id.tv_name);

            itemView.setTag(this);


        }
    }

    public void setAdCommentListener(AdCommentListener adCommentListener) {
        this.adCommentListener = adCommentListener;
    }

    /**
     * Callbacks for a page's buttons, each given the adapter position of the tapped page. The
     * methods that take a view receive the view that was tapped.
     */
    public interface AdCommentListener {

        /**
         * 点击关注
         */
        void clickFocus(int position, ImageView ivFocus);

        /**
         * 点击头像
         */
        void clickAvatar(int position);

        /**
         * 点击点赞
         */
        void clickPraise(int position, TextView tvPointHeart);

        /**
         * 点击评论
         */
        void clickComment(int position, TextView tvPoolComment);

        /**
         * 点击分享
         */
        void clickShare(int position);

        /**
         * 点击打赏
         */
        void clickReward(int position);
    }
}
