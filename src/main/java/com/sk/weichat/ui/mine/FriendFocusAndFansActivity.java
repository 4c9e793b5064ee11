/*
 * Shows a paged list of users, either the fans list or the focus list depending on the TAG intent
 * extra, and lets the viewer follow or unfollow each one from a button on the row. initView picks
 * the endpoint and calls loadData. Its first successful response inflates the recycler layout and,
 * through addView, creates the adapter and the refresh and load-more listeners. The adapter holds
 * the same list object the activity fills, so appending rows and calling notifyDataSetChanged is
 * enough to show them. A button click records the row in nowposition; cancelFocus or focus then
 * sends the request and rewrites that row's status on success.
 */
package com.sk.weichat.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.FansBean;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * coreManager and mContext are not declared here and come from the base class; coreManager
 * supplies the endpoint URLs, the access token and the signed-in user.
 */
public class FriendFocusAndFansActivity extends BaseActivity {

    private Context context;
    /**
     * tag comes from the TAG extra. In the adapter, FOCUS and FRIEND_FOCUS make the row's toUserId
     * the other user, while any other value uses the row's userId. url is the endpoint every
     * loadData call hits.
     */
    private String tag, url;
    private TextView textTitleLoading, textError, textNullContext;
    private ProgressBar progressLoading;
    private LinearLayout linearIsLoading, linearLoadingError, linearNullContext;
    private NestedScrollView nestedScroll;
    /**
     * Stays null until the first successful response inflates recycler_layout, so a null value
     * means the recycler, refresh layout and empty-state views do not exist yet.
     */
    private View inflate;
    private LinearLayout linearSucceed;
    protected RecyclerView recycleView;
    protected View rootView;
    private String userId;
    /**
     * Created once in setRecycleOtcBuy, which runs from addView during the first successful load;
     * it is null before that.
     */
    private MyRecyclerAdapter adapter;
    /**
     * Zero-based page index sent as pageIndex. Page 0 means the response replaces the list instead
     * of extending it.
     */
    private int page = 0;
    /**
     * Shared by reference with the adapter, so both see every add, clear and set.
     */
    private List<FansBean> list = new ArrayList<>();
    protected SmartRefreshLayout smartRefresh;
    private SelectionFrame selectionFrame;
    /**
     * Position of the row whose focus button was clicked last; the network callbacks in
     * cancelFocus and focus write the updated bean back at this index.
     */
    private int nowposition;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_my_focus_or_fans);
        initView();
    }

    private void initView() {
        // userId is the user whose fans or focus list is shown and is passed as the userId request
        // parameter, not the signed-in user.
        tag = getIntent().getStringExtra("TAG");
        userId = getIntent().getStringExtra("userId");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);

        // Comparing with the literal first keeps a missing TAG extra safe; null falls through to
        // the focus list and FOCUS_LIST.
        if ("FANS".equals(tag)) {
            title.setText("粉丝");
            url = coreManager.getConfig().FANS_LIST;
        } else {
            title.setText("关注");
            url = coreManager.getConfig().FOCUS_LIST;
        }
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        // The first request runs with page 0 while only the loading panel exists; the list views
        // are created when it succeeds.
        loadData();
    }

    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("userId", userId);
        // The page size of 10 is the same threshold the load-more listener checks against
        // list.size().
        map.put("pageSize", "10");
        map.put("pageIndex", page + "");


        HttpUtils.get().url(url)
                .params(map)
                .build()
                .execute(new ListCallback<FansBean>(FansBean.class) {
                    @Override
                    public void onResponse(ArrayResult<FansBean> result) {
                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // This block must run before the adapter calls below, because addView is
                        // what creates the adapter through setRecycleOtcBuy.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(context).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }

                        // A refresh or first load resets page to 0, so the old rows are dropped
                        // before the new page is appended.
                        if (page == 0) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (result.getData().size() > 0) {
                            for (int i = 0; i < result.getData().size(); i++) {
                                list.add(result.getData().get(i));
                            }

                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty-state panel, and tapping its
                            // text reloads page 0. An empty later page only means there is nothing
                            // more to fetch.
                            if (page == 0) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);
                                textNullContext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        linearIsLoading.setVisibility(View.VISIBLE);
                                        nestedScroll.setVisibility(View.GONE);
                                        loadData();
                                    }
                                });
                            } else {
                                // Once disabled here, load-more stays off until pull-to-refresh
                                // resets page to 0 and turns it back on.
                                smartRefresh.setEnableLoadMore(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        linearIsLoading.setVisibility(View.GONE);
                        // A failed load-more keeps the rows shown and asks for the same page again
                        // next time.
                        if (page > 0) {
                            page--;
                            ToastUtil.showErrorNet(context);
                            return;
                        }
                        // For page 0 the error panel is shown with a retry that calls loadData
                        // again; this can happen before any success, while inflate is still null.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    private void addView(View inflate) {
        textNullContext = (TextView) inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) inflate.findViewById(R.id.nested_scroll);

        recycleView = inflate.findViewById(R.id.recycler);
        smartRefresh = inflate.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());

        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 0 and turns load-more back on, since an earlier
                // empty page may have switched it off.
                page = 0;
                smartRefresh.setEnableLoadMore(true);
                loadData();
                // finishRefresh runs right after the request is sent, so the spinner stops before
                // the response arrives. The same holds for finishLoadMore below.
                refreshLayout.finishRefresh();
            }
        });

        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more only asks for a new page once at least one full page of 10 is held.
                // With 7 rows it just stops the spinner; with 10 it requests page 1.
                if (list.size() >= 10) {
                    page += 1;
                    loadData();
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(manager);
        // The layout manager is set on every call, but the adapter is built only once, around the
        // shared list.
        if (adapter == null) {
            adapter = new MyRecyclerAdapter(list);
            recycleView.setAdapter(adapter);
        }
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        private List<FansBean> mList = new ArrayList<>();
        private Context mContext;
        private String userId;

        /**
         * Copies the given rows into its own list, so later changes to the caller's list are not
         * seen. The activity uses the other constructor.
         */
        public MyRecyclerAdapter(Context context, List<FansBean> list) {
            mContext = context;
            mList.clear();
            mList.addAll(list);
        }

        /**
         * Keeps the caller's list itself, which is how the activity's list changes reach the
         * adapter.
         */
        public MyRecyclerAdapter(List<FansBean> mList) {
            this.mList = mList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflates with the activity's context field; the adapter's own mContext is never set
            // by the constructor in use.
            View view = LayoutInflater.from(context).inflate(R.layout.item_my_focus_layout, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MainViewHolder holder, final int position) {
            final FansBean fansBean = mList.get(position);

            String name = fansBean.getToNickname();
            final int status = fansBean.getStatus();

            // The adapter's userId field is overwritten on every bind, so it holds the id of the
            // row bound last.
            if ("FOCUS".equals(tag) || "FRIEND_FOCUS".equals(tag)) {
                userId = fansBean.getToUserId();
                Log.d("---------------TE", "" + fansBean.getToUserId());
            } else {
                userId = fansBean.getUserId();
                Log.d("---------------XX", "" + fansBean.getToUserId());
            }

            // Only statuses 2, 1, 4, 0, -1 and -2 change the button; any other value leaves the
            // text and background a recycled holder showed before.
            holder.tvFocus.setVisibility(View.VISIBLE);
            if (status == 2) {
                holder.tvFocus.setBackgroundResource(R.drawable.focus_select_shape);
                holder.tvFocus.setText("互相关注");
            } else if (status == 1) {
                holder.tvFocus.setBackgroundResource(R.drawable.focus_select_shape);
                holder.tvFocus.setText("已关注");
            } else if (status == 4) {
                holder.tvFocus.setText("回关");
                holder.tvFocus.setBackgroundResource(R.drawable.tv_release_shape);
            } else if (status == 0) {
                holder.tvFocus.setText("关注");
                holder.tvFocus.setBackgroundResource(R.drawable.tv_release_shape);
            } else if (status == -1 || status == -2) {
                holder.tvFocus.setVisibility(View.GONE);
            }
            holder.tvNickName.setText(name);

            // Built from the userId just set above, so the avatar matches this row.
            final String avatarUrl = AvatarHelper.getAvatarUrl(userId, false);

            Glide.with(context)
                    .load(avatarUrl)
                    .asBitmap()
                    .error(R.mipmap.pic_app_logo)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(holder.ivAvatar) {
                        // Replaces Glide's default bitmap placement to show the avatar as a
                        // circle.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.ivAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id is worked out again at click time, because by then the userId field
                    // may hold another row bound later.
                    if ("FOCUS".equals(tag) || "FRIEND_FOCUS".equals(tag)) {
                        userId = "" + fansBean.getToUserId();
                    } else {
                        userId = "" + fansBean.getUserId();
                    }

                    // A tap on the signed-in user's own avatar opens their own profile screen
                    // instead of the other-user page.
                    if (userId.equals(coreManager.getSelf().getUserId())) {
                        startActivity(new Intent(FriendFocusAndFansActivity.this, MineMessageActivity.class));
                    } else {
                        Intent intent = new Intent(FriendFocusAndFansActivity.this, PersonMessageActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("isAttention", 1);
                        intent.putExtra("nickName", name);
                        intent.putExtra("comeFrom", "FindPoolFragment");
                        startActivity(intent);
                    }
                }
            });


            // Status 2: mutual focus, 1: focused, 4: fan (follow back), 0: not focused, -1/-2: button hidden
            holder.tvFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stored so the response callbacks know which list slot to update; position is
                    // the one captured when this row was bound.
                    nowposition = position;
                    String toUserId;
                    if ("FOCUS".equals(tag) || "FRIEND_FOCUS".equals(tag)) {
                        toUserId = list.get(position).getToUserId();
                    } else {
                        toUserId = list.get(position).getUserId();
                    }

                    // Reads the bean's current status rather than the value captured at bind, so a
                    // status changed by an earlier request picks the right action.
                    if (fansBean.getStatus() == 2) {
                        selectionFrame = new SelectionFrame(FriendFocusAndFansActivity.this);
                        selectionFrame.setSomething(null, "正在与对方互相关注，是否不再关注该用户?",
                                new SelectionFrame.OnSelectionFrameClickListener() {
                                    @Override
                                    public void confirmClick() {

                                        cancelFocus(toUserId, fansBean, 2);
                                    }

                                    @Override
                                    public void cancelClick() {

                                    }
                                });
                        selectionFrame.show();
                    } else if (fansBean.getStatus() == 1) {

                        selectionFrame = new SelectionFrame(FriendFocusAndFansActivity.this);
                        selectionFrame.setSomething(null, "确定要取消关注?",
                                new SelectionFrame.OnSelectionFrameClickListener() {
                                    @Override
                                    public void confirmClick() {
                                        cancelFocus(toUserId, fansBean, 1);
                                    }

                                    @Override
                                    public void cancelClick() {

                                    }
                                });
                        selectionFrame.show();
                    } else if (fansBean.getStatus() == 0) {
                        focus(toUserId, fansBean, 0);
                    } else {
                        // Any other status, 4 included, follows back. Type 4 makes a success set
                        // the row to mutual focus.
                        focus(toUserId, fansBean, 4);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null only if the list constructor was given null.
            return mList == null ? 0 : mList.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private RoundedImageView ivAvatar;
            private TextView tvNickName, tvFocus, tvContent;

            public MainViewHolder(@NonNull View view) {
                super(view);
                ivAvatar = view.findViewById(R.id.ivAvatar);
                tvNickName = view.findViewById(R.id.tvNickName);
                tvContent = view.findViewById(R.id.tvContent);
                tvFocus = view.findViewById(R.id.tvFocus);
                // Placeholder listener; onBindViewHolder replaces it with the real one on every
                // bind.
                tvFocus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    // type 2: cancelling a mutual focus leaves a fan (status 4); otherwise status becomes 0
    private void cancelFocus(String toUserId, FansBean fansBean, int type) {
        // Sends the signed-in user's token and the other user's id. Rows update only when
        // resultCode is 1.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", toUserId);
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS_CANCEL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getResultCode() == 1) {
                            if (type == 2) {
                                fansBean.setStatus(4);
                            } else {
                                fansBean.setStatus(0);
                            }
                            // fansBean is the same object already at that index, so this set
                            // mainly ensures the slot holds it before the full redraw.
                            list.set(nowposition, fansBean);
                            adapter.notifyDataSetChanged();
                            ToastUtil.showToast(mContext, result.getResultMsg());

                        } else {
                            // Any other result code leaves the row unchanged and only shows the
                            // server's message.
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(mContext);
                    }
                });

    }

    // type 4: following back a fan becomes mutual (status 2); otherwise status becomes 1
    private void focus(String toUserId, FansBean fansBean, int type) {
        // Same request shape as cancelFocus, sent to the follow endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", toUserId);
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getResultCode() == 1) {
                            // Example: following a status-0 row uses type 0, so status becomes 1,
                            // and the rebind shows the followed text with focus_select_shape.
                            if (type == 4) {
                                fansBean.setStatus(2);
                            } else {
                                fansBean.setStatus(1);
                            }
                            list.set(nowposition, fansBean);
                            adapter.notifyDataSetChanged();
                            ToastUtil.showToast(mContext, result.getResultMsg());

                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure leaves the row's status unchanged, so the button keeps
                        // its previous action.
                        ToastUtil.showErrorNet(mContext);
                    }
                });

    }
}
