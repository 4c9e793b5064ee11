/*
 * Shows a paged list of people who follow, or are followed by, either the signed-in user or
 * another user, picked by the "TAG" extra, and lets the viewer follow or unfollow each row.
 * onCreate calls initView, which picks the title and endpoint and then calls loadData for pages of
 * ten. The first successful response inflates the list layout, and addView then wires
 * pull-to-refresh and load-more, which change the page counter and call loadData again. The
 * activity's list, page and nowposition fields are shared by the network callbacks and the
 * adapter: a row's button records nowposition, and focus or cancelFocus write the updated bean
 * back there. Status codes 0, 1, 2 and 4 set the button label and choose the request that is sent.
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

public class MyFocusOrFansActivity extends BaseActivity {
    /**
     * Backing rows for the adapter, which is built with the one-argument constructor and so holds
     * this same list object; changes here show after a notify call.
     */
    private List<FansBean> list = new ArrayList<>();
    private SelectionFrame selectionFrame;
    /**
     * Index of the row whose follow button was last tapped, read when a follow or unfollow
     * response arrives.
     */
    private int nowposition;
    private MyRecyclerAdapter adapter;
    /**
     * Read from the "TAG" extra; compared against "FANS", "FOCUS", "FRIEND_FANS" and
     * "FRIEND_FOCUS" to pick the endpoint, the user id sent and which id field of a row is used.
     */
    private String tag;
    private Intent intent;
    /**
     * Zero-based page sent as pageIndex; 0 marks a first load or a refresh, which replaces the
     * rows instead of appending.
     */
    private int page = 0;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    protected View rootView;
    private String url;
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    /**
     * Stays null until the first successful response, and serves as the guard that the list layout
     * is inflated only once.
     */
    private View inflate;
    private TextView textNullContext;
    private LinearLayout linearNullContext;
    private NestedScrollView nestedScroll;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the network callbacks and the adapter, which inflate views and load images with
        // it.
        context = this;
        setContentView(R.layout.activity_my_focus_or_fans);
        initView();
    }

    private void initView() {
        // A missing or unknown tag takes the final branch, so it loads the follow list under the
        // plain title.
        tag = getIntent().getStringExtra("TAG");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        // Both fan variants use FANS_LIST and both follow variants use FOCUS_LIST; the friend
        // variants differ in title, in the userId sent by loadData and in nothing else here.
        if ("FANS".equals(tag)) {
            tvTitle.setText("我的粉丝");
            url = coreManager.getConfig().FANS_LIST;
        } else if ("FOCUS".equals(tag)) {
            tvTitle.setText("我的关注");
            url = coreManager.getConfig().FOCUS_LIST;
        } else if ("FRIEND_FANS".equals(tag)) {
            tvTitle.setText("粉丝");
            url = coreManager.getConfig().FANS_LIST;
        } else {
            tvTitle.setText("关注");
            url = coreManager.getConfig().FOCUS_LIST;
        }

        textTitleLoading = findViewById(R.id.text_title_loading);
        progressLoading = findViewById(R.id.progress_loading);
        textError = findViewById(R.id.text_error);
        linearIsLoading = findViewById(R.id.linear_is_loading);
        linearLoadingError = findViewById(R.id.linear_loading_error);
        linearSucceed = findViewById(R.id.linear_succeed);

        // Starts at page 0; the list views, adapter and refresh listeners do not exist until this
        // request succeeds.
        loadData();

    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        // The friend lists are requested for the "userId" extra, the others for the signed-in
        // user's own id, ten entries per page.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Appending "" turns the signed-in user's id into the string the parameter map needs.
        params.put("userId", "FRIEND_FANS".equals(tag) || "FRIEND_FOCUS".equals(tag) ? getIntent().getStringExtra("userId") : coreManager.getSelf().getUserId() + "");
        params.put("pageSize", "10");
        params.put("pageIndex", page + "");
        HttpUtils.get().url(url).params(params).build().execute(new ListCallback<FansBean>(FansBean.class) {
            @Override
            public void onResponse(ArrayResult<FansBean> result) {
                Logger.d(result.getData());
                linearIsLoading.setVisibility(View.GONE);
                linearLoadingError.setVisibility(View.GONE);
                // Inflates and attaches the list layout once; later responses reuse the same
                // views, adapter and listeners instead of stacking another copy into
                // linearSucceed.
                if (null == inflate) {
                    inflate = LayoutInflater.from(context).inflate(R.layout.recycler_layout, null);
                    linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Must run before the page check below, because addView is where the adapter
                    // is created; on the first response it would still be null otherwise.
                    addView(inflate);
                }
                // Hides the empty-state view first so a non-empty page does not leave it on screen
                // from an earlier empty result.
                if (null != nestedScroll) {
                    nestedScroll.setVisibility(View.GONE);
                }
                // A first page or refresh clears the old rows before appending, so a refresh never
                // duplicates entries.
                if (page == 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // Rows are appended in server order; for example page 0 with 10 rows gives a list
                // of 10, and page 1 with 3 more makes it 13.
                if (result.getData().size() > 0) {
                    for (int i = 0; i < result.getData().size(); i++) {
                        list.add(result.getData().get(i));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page shows the empty-state panel; an empty later page only
                    // means the end was reached.
                    if (page == 0) {
                        nestedScroll.setVisibility(View.VISIBLE);
                        linearNullContext.setVisibility(View.VISIBLE);
                        // Tapping the empty-state text shows the spinner and requests page 0
                        // again; the listener is set again each time an empty first page arrives.
                        textNullContext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                linearIsLoading.setVisibility(View.VISIBLE);
                                nestedScroll.setVisibility(View.GONE);
                                loadData();
                            }
                        });
                    } else {
                        // Stops further load-more requests after an empty page; onRefresh turns it
                        // back on.
                        smartRefresh.setEnableLoadMore(false);
                    }
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                linearIsLoading.setVisibility(View.GONE);
                // A failed load-more keeps the rows shown and asks for the same page again next
                // time.
                if (page > 0) {
                    page--;
                    ToastUtil.showErrorNet(context);
                    return;
                }
                // A first-page failure hands the loading and error views to UiUtils.showLoadError
                // with a retry that calls loadData again, still at page 0.
                UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
            }
        });
    }

    /**
     * Looks up the views inside the inflated list layout and connects the adapter and both refresh
     * gestures to loadData.
     */
    private void addView(View view) {
        textNullContext = view.findViewById(R.id.text_null_context);
        linearNullContext = view.findViewById(R.id.linear_null_context);
        nestedScroll = view.findViewById(R.id.nested_scroll);
        recycleView = view.findViewById(R.id.recycler);
        smartRefresh = view.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        // Sets the layout manager and creates the adapter only if none exists yet.
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 0 and turns load-more back on, which an empty later page
                // has turned off.
                page = 0;
                smartRefresh.setEnableLoadMore(true);
                loadData();
                // The refresh indicator is closed right after the request is sent, not when its
                // response arrives.
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more asks for the next page only once at least ten rows are held; with 7
                // rows from page 0 the indicator just closes. The check is on the total, so 13
                // rows still pass and an empty next page then disables load-more.
                if (list.size() >= 10) {
                    page = page + 1;
                    loadData();
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Gives the RecyclerView a WrapContentLinearLayoutManager and an adapter that shares the
     * activity's list.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter(list);
            recycleView.setAdapter(adapter);
        }

    }

    /**
     * status is the row's state before the request. A result code of 1 counts as success: status 2
     * becomes 4, shown as 回关, and any other status becomes 0, shown as 关注. On any other code only
     * the server's message is toasted and the row is unchanged.
     */
    private void cancelFocus(String userId, FansBean fansBean, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", userId);
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS_CANCEL).params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                if (result.getResultCode() == 1) {
                    if (status == 2) {
                        fansBean.setStatus(4);
                    } else {
                        fansBean.setStatus(0);
                    }
                    // The bean was already changed in place; this stores it at the index of the
                    // last tapped row and redraws the list.
                    list.set(nowposition, fansBean);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showErrorNet(mContext);
            }
        });
    }

    /**
     * On a result code of 1, a row that was 4 becomes 2, shown as 互相关注, and any other becomes 1,
     * shown as 已关注; otherwise only the server message is shown.
     */
    private void focus(String userId, FansBean fansBean, int status) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", userId);
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS).params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                if (result.getResultCode() == 1) {
                    if (status == 4) {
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
                ToastUtil.showErrorNet(mContext);
            }
        });
    }

    /**
     * Binds each FansBean to an avatar, nickname and a follow button whose label and action depend
     * on the row's status.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        private Context mContext;
        private List<FansBean> mList = new ArrayList<>();
        private String userId;

        /**
         * Copies the given rows, so later changes to the caller's list are not seen; this class
         * itself uses the sharing constructor below.
         */
        public MyRecyclerAdapter(Context mContext, List<FansBean> mList) {
            this.mContext = mContext;
            this.mList.clear();
            this.mList.addAll(mList);
        }

        /**
         * Shares the caller's list, leaving mContext null; the bind code uses the activity's
         * context instead.
         */
        public MyRecyclerAdapter(List<FansBean> list) {
            this.mList = list;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_my_focus_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MainViewHolder holder, final int position) {
            FansBean fansBean = mList.get(position);
            String nickName = fansBean.getToNickname();
            int status = fansBean.getStatus();
            // Follow lists identify a row by getToUserId and fan lists by getUserId; the field is
            // overwritten on every bind.
            if ("FOCUS".equals(tag) || "FRIEND_FOCUS".equals(tag)) {
                userId = fansBean.getToUserId() + "";
            } else {
                userId = fansBean.getUserId() + "";
            }

            // Made visible again because a recycled holder may have been hidden for status -1 or
            // -2.
            holder.tvFocus.setVisibility(View.VISIBLE);
            // Status 2 reads 互相关注 and 1 reads 已关注 with the selected shape; 4 reads 回关 and 0 reads
            // 关注 with the release shape; -1 and -2 hide the button.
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

            holder.tvNickName.setText(nickName);

            String url = AvatarHelper.getAvatarUrl(userId, false);
            // Glide loads the avatar as a bitmap, center-crops it, falls back to the app logo on
            // error, and setResource wraps the result in a circular drawable.
            Glide.with(context).load(url).asBitmap().error(R.mipmap.pic_app_logo).centerCrop().into(new BitmapImageViewTarget(holder.ivAvatar) {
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
                    // Recomputed on click because the userId field holds whichever row was bound
                    // last, not necessarily this one.
                    if ("FOCUS".equals(tag) || "FRIEND_FOCUS".equals(tag)) {
                        userId = fansBean.getToUserId() + "";
                    } else {
                        userId = fansBean.getUserId() + "";
                    }
                    // Tapping one's own avatar opens the own-profile screen; any other user opens
                    // PersonMessageActivity with that user's id and nickname.
                    if (userId.equals(coreManager.getSelf().getUserId())) {
                        MyFocusOrFansActivity.this.startActivity(new Intent(MyFocusOrFansActivity.this, MineMessageActivity.class));
                    } else {
                        Intent intent = new Intent(MyFocusOrFansActivity.this, PersonMessageActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("nickName", nickName);
                        // isAttention is 1 for status 1 or 2, where the viewer already follows the
                        // user, and 0 otherwise.
                        intent.putExtra("isAttention", fansBean.getStatus() == 1 || fansBean.getStatus() == 2 ? 1 : 0);
                        intent.putExtra("comeFrom", "FindPoolFragment");
                        startActivity(intent);
                    }
                }
            });
            holder.tvFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded so the follow or unfollow callback writes the updated bean back to
                    // this row.
                    nowposition = position;
                    String toUserId;
                    if ("FOCUS".equals(tag) || "FRIEND_FOCUS".equals(tag)) {
                        toUserId = list.get(position).getToUserId();
                    } else {
                        toUserId = list.get(position).getUserId();
                    }
                    // Unfollowing, from status 2 or 1, first asks for confirmation; following,
                    // from 0 or any other status, is sent at once.
                    if (fansBean.getStatus() == 2) {
                        selectionFrame = new SelectionFrame(MyFocusOrFansActivity.this);
                        selectionFrame.setSomething(null, "正在与对方互相关注，是否不再关注该用户?", new SelectionFrame.OnSelectionFrameClickListener() {
                            @Override
                            public void cancelClick() {
                            }

                            @Override
                            public void confirmClick() {
                                // Passing 2 makes a successful unfollow set the row to 4 instead
                                // of 0.
                                cancelFocus(toUserId, fansBean, 2);
                            }
                        });
                        selectionFrame.show();
                    } else if (fansBean.getStatus() == 1) {
                        selectionFrame = new SelectionFrame(MyFocusOrFansActivity.this);
                        selectionFrame.setSomething(null, "确定要取消关注?", new SelectionFrame.OnSelectionFrameClickListener() {
                            @Override
                            public void cancelClick() {
                            }

                            @Override
                            public void confirmClick() {
                                cancelFocus(toUserId, fansBean, 1);
                            }
                        });
                        selectionFrame.show();
                    } else {
                        // A status of 0 is passed as 0 and any other as 4, so a successful follow
                        // sets 1 or 2 respectively.
                        if (fansBean.getStatus() == 0) {
                            focus(toUserId, fansBean, 0);
                        } else {
                            focus(toUserId, fansBean, 4);

                        }
                    }

                }
            });
        }


        /**
         * Holds the row views; the empty click listener set on tvFocus here is replaced in
         * onBindViewHolder.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {
            private RoundedImageView ivAvatar;
            private TextView tvNickName;
            private TextView tvContent;
            private TextView tvFocus;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.ivAvatar);
                tvNickName = itemView.findViewById(R.id.tvNickName);
                tvContent = itemView.findViewById(R.id.tvContent);
                tvFocus = itemView.findViewById(R.id.tvFocus);

                tvFocus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();
        }
    }
}
