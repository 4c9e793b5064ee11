/*
 * Turns a list of PublicMessage posts into full rows built from item_find_pool. Each row shows the
 * poster's circular avatar, the body text, the praise, share, comment and gift counts, a follow
 * marker, and a horizontal nested RecyclerView of the post's images through
 * MainItemRecyclerViewAdapter. No action is performed here: every tap is forwarded, with the row's
 * bind position, to the single AdCommentListener given through setAdCommentListener. Praise and
 * comment taps are first checked against the post's permission flags. The listener can be set
 * before or after binding, because each click looks it up only when it fires, and the message list
 * is kept by reference, so rows show whatever it holds at bind time.
 */
package com.sk.weichat.ui.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sk.weichat.R;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MainRecyclerViewAdapter extends
        RecyclerView.Adapter<MainRecyclerViewAdapter.MainViewHolder> {

    /**
     * Kept by reference from the constructor; may be null, which getItemCount treats as an empty
     * list.
     */
    List<PublicMessage> mMessages;

    private Context mContext;
    private MainItemRecyclerViewAdapter viewAdapter = null;
    /**
     * Overwritten on each bind with the images of the post being bound, then handed to that row's
     * nested adapter.
     */
    List<PublicMessage.Resource> imageLists = new ArrayList<>();
    private int currentVerticalIndex = 0;
    /**
     * Null until setAdCommentListener is called; every click handler checks it, so taps before
     * then do nothing.
     */
    private AdCommentListener adCommentListener;

    public MainRecyclerViewAdapter(Context context, List<PublicMessage> messages) {
        mContext = context;
        mMessages = messages;
        viewAdapter = null;
    }

    @NonNull
    @Override
    public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The ViewHolder constructor looks up all child views once, so binding only has to fill
        // them.
        return new MainViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_find_pool, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final MainViewHolder holder, final int position) {
        // position is captured by every click listener below, so each callback reports the
        // position the row had when it was bound.
        final PublicMessage data = mMessages.get(position);
        imageLists = data.getBody().getImages();
        String url = AvatarHelper.getAvatarUrl(data.getUserId(), false);
        // Loaded as a Bitmap so the custom target below can wrap it; a failed load shows the app
        // logo resource instead.
        Glide.with(mContext).load(url).asBitmap().error(R.mipmap.pic_app_logo)
                .centerCrop().into(new BitmapImageViewTarget(holder.ivAvatar) {
            @Override
            protected void setResource(Bitmap bitmap) {
                // Overriding setResource lets the loaded bitmap be shown as a circular drawable
                // instead of the plain square one.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                circularBitmapDrawable.setCircular(true);
                holder.ivAvatar.setImageDrawable(circularBitmapDrawable);
            }
        });
        holder.tvTitleContent.setText(data.getBody().getText());

        //获取点赞的状态
        int isPraise = data.getIsPraise();

        int isCanPraise = data.getIsCanPraise();

        int isCanComment = data.getIsCanComment();

//        判断ad是否点赞，更改点赞的状态
        if (isPraise == 0) {
            // An isPraise of 0 puts the normal heart drawable above the count text, and any other
            // value puts the praised one there; the second argument of
            // setCompoundDrawablesWithIntrinsicBounds is the top slot.
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.pic_pool_point_normal);
            holder.tvPointHeart.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.pic_pool_point);
            holder.tvPointHeart.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }


        //        判断是否关注，控制关注显示
        int isAttention = data.getIsAttention();
        // The follow button shows only when isAttention is 0; INVISIBLE rather than GONE keeps the
        // space it takes in the layout when the user is already followed.
        if (isAttention == 0) {
            holder.ivFocus.setVisibility(View.VISIBLE);
        } else {
            holder.ivFocus.setVisibility(View.INVISIBLE);
        }
        CoreManager.requireSelf(mContext);
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickAvatar(position);
                }
            }
        });

        // Appending "" turns each count into a String, so setText receives text to display rather
        // than a number.
        holder.tvPointHeart.setText(data.getCount().getPraise() + "");
        holder.tvPoolShare.setText(data.getCount().getShare() + "");
        holder.tvPoolComment.setText(data.getCount().getComment() + "");
        holder.tvReward.setText(data.getCount().getGift() + "");
//点赞的监听
        holder.tvPointHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否允许点赞
                if (isCanPraise == 1) {
                    // An isCanPraise of exactly 1 blocks praising with a toast saying the ad
                    // forbids likes; 0 or any other value forwards the tap, so a post with
                    // isCanPraise 2 still reaches clickPraise.
                    ToastUtil.showToast(mContext, "该广告禁止点赞");
                } else {
                    if (adCommentListener != null) {
                        adCommentListener.clickPraise(position);
                    }
                }

            }
        });

        //评论的监听
        holder.tvPoolComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否允许评论
                if (isCanComment == 1) {
                    // Same rule as praise: isCanComment 1 shows a toast saying the ad forbids
                    // comments, and any other value goes to clickComment.
                    ToastUtil.showToast(mContext, "该广告禁止评论");
                } else {
                    if (adCommentListener != null) {
                        adCommentListener.clickComment(position);
                    }
                }
            }
        });

        //分享的监听
        holder.tvPoolShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickShare(position);
                }
            }
        });

        //打赏的监听
        holder.tvReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickReward(position);
                }
            }
        });

        //关注监听
        holder.ivFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adCommentListener != null) {
                    adCommentListener.clickFocus(position);
                }
            }
        });


        // A new image adapter and horizontal layout manager are set on every bind, so a recycled
        // row never keeps the previous post's images.
        viewAdapter = new MainItemRecyclerViewAdapter(mContext, imageLists);
        holder.main_item_rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.main_item_rv.setAdapter(viewAdapter);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        holder.main_item_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                    int last = linearLayoutManager.findFirstVisibleItemPosition();

                }
            }
        });



    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mMessages == null ? 0 : mMessages.size();
    }


    /**
     * Holds the row's child views, found once by id when the row is created.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView main_item_rv;
        private LinearLayout llRight;

        private ImageView ivAvatar;
        private ImageView ivFocus;
        private TextView tvPointHeart;
        private TextView tvPoolComment;
        private TextView tvPoolShare;
        private TextView tvReward;
        private TextView tvTitleContent;

        public MainViewHolder(@NonNull View itemView) {
            super(itemView);
            main_item_rv = itemView.findViewById(R.id.recycler);
            llRight = itemView.findViewById(R.id.llRight);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            ivFocus = itemView.findViewById(R.id.ivFocus);
            tvPointHeart = itemView.findViewById(R.id.tvPointHeart);
            tvPoolComment = itemView.findViewById(R.id.tvPoolComment);
            tvPoolShare = itemView.findViewById(R.id.tvPoolShare);
            tvReward = itemView.findViewById(R.id.tvReward);
            tvTitleContent = itemView.findViewById(R.id.tvTitleContent);
        }
    }


    public void setCurrentVerticalIndex(int currentVerticalIndex) {
        this.currentVerticalIndex = currentVerticalIndex;
    }


    public void setAdCommentListener(AdCommentListener adCommentListener) {
        this.adCommentListener = adCommentListener;
    }

    /**
     * Callbacks for row taps; each receives the position the row was bound at, which the
     * implementer can use to index the same message list.
     */
    public interface AdCommentListener {

        void clickAvatar(int position);

        void clickPraise(int position);

        void clickComment(int position);

        void clickShare(int position);

        void clickReward(int position);

        void clickFocus(int position);
    }

}
