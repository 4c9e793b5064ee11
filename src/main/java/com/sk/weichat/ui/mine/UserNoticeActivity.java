/*
 * Shows a server-fetched, paged list of notices of one kind, chosen by the "type" extra, and
 * separately asks the server to mark that kind as read. onCreate reads the extras, binds the
 * header and loading views, then starts both requests. The first successful list response inflates
 * the recycler layout into linearSucceed, and addView wires the recycler, adapter and refresh
 * listeners to it. Pull-to-refresh resets page to 1. Load-more raises page, and getList clears or
 * extends the shared list that the adapter reads. Tapping an avatar opens a profile, and tapping a
 * row fetches that message and opens a detail screen.
 */
package com.sk.weichat.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.PraiseBean;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.util.GlideRoundTransform;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.MessageAvatar;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;

public class UserNoticeActivity extends BaseActivity {
    private RecyclerView recycleView;
    private MyRecyclerAdapter adapter;
    private String mLoginUserName;
    private String mLoginUserId,type,title;
    /**
     * Holds the recycler layout inflated on the first successful response and stays null until
     * then; getList uses it as a guard so the layout is added and wired only once.
     */
    private View inflate;
    private SmartRefreshLayout smartRefresh;
    /**
     * 1-based page index sent as pageIndex. Refresh sets it to 1, load-more raises it, and a
     * failed load-more lowers it back.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter. The activity and the adapter share this one instance, so every
     * change must be followed by a notify call.
     */
    private List<PraiseBean> list = new ArrayList<>();
    private NestedScrollView nestedScroll;
    private LinearLayout linearIsLoading,linearLoadingError,linearNullContext,linearSucceed;
    private TextView textTitleLoading,textError,textNullContext;
    private ProgressBar progressLoading;
    private JSONArray jsonArray;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_notice);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        initView();
        // The list load and the read mark run independently; the list does not wait for the read
        // request.
        getList();
        changeAdPushRead(); // 标记为已读
    }

    /**
     * getList sends the current page and handles the result according to page at response time, so
     * callers set page before calling it.
     */
    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("type", type);
        params.put("pageIndex", page + "");
        HttpUtils.get().url(coreManager.getConfig().PRARSE_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<PraiseBean>(PraiseBean.class) {
                    @Override
                    public void onResponse(ArrayResult<PraiseBean> result) {
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // nestedScroll, recycleView, smartRefresh and the empty-state views exist
                        // only after this block has run. A page-1 error before any success
                        // therefore touches only the header and loading views bound in initView.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                            // Hides an empty-state panel left visible by an earlier empty result.
                            if (nestedScroll != null) {
                                nestedScroll.setVisibility(View.GONE);
                            }
                            // A page-1 result replaces the rows, so refreshing clears the old list
                            // before adding the new data rather than appending duplicates.
                            if (page == 1) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // A null data field leaves the list as it is, already cleared on page
                            // 1, without showing the empty state.
                            if (result.getData() == null) {
                                return;
                            }
                                // An empty page shows the empty panel only when no earlier rows
                                // are listed.
                                if (result.getData().size() > 0) {
                                    list.addAll(result.getData());
                                    adapter.notifyDataSetChanged();
                                } else if (list.isEmpty()) {
                                    // Here page is 1, because load-more only advances when 10 or
                                    // more rows are listed. The retry below therefore reloads the
                                    // first page.
                                    nestedScroll.setVisibility(View.VISIBLE);
                                    linearNullContext.setVisibility(View.VISIBLE);
                                    textNullContext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            linearIsLoading.setVisibility(View.VISIBLE);
                                            nestedScroll.setVisibility(View.GONE);
                                            getList();
                                        }
                                    });
                                }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        linearIsLoading.setVisibility(View.GONE);
                        // A failed load-more keeps the rows shown and asks for the same page again
                        // next time.
                        if (page > 1) {
                            // Example: with 10 rows shown, load-more asks for page 2. If that
                            // fails, page drops back to 1 and the next load-more asks for page 2
                            // again.
                            page--;
                            ToastUtil.showErrorNet(mContext);
                            return;
                        }
                        // A first-page failure swaps the loading panel for the error panel, whose
                        // retry simply calls getList again.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> getList());
                    }
                });
    }

    /**
     * Binds the views inside the inflated recycler layout and attaches the refresh and load-more
     * listeners; getList calls it once.
     */
    private void addView(View inflate) {
        textNullContext = (TextView) inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) inflate.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) inflate.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) inflate.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts from page 1. finishRefresh runs right after the request starts,
                // so the indicator stops before the response arrives.
                page = 1;
                getList();
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Counts all listed rows, not the last page's size. With 7 rows nothing is
                // requested; with 10 rows page goes from 1 to 2.
                if (list.size() >= 10) {
                    page = page + 1;
                    getList();
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Posts the token and type to CHANGE_READE. The response is only logged and errors are
     * dropped, so the list shows whatever this call returns.
     */
    public void changeAdPushRead() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("type", type);
        HttpUtils.post().url(coreManager.getConfig().CHANGE_READE)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Log.d("-------------", "已读");

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * Binds rows straight from the activity's list field; getItemCount reads its size on each
     * layout.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        @NonNull
        @Override
        public MyRecyclerAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_usernotice, parent, false);
            return new MyRecyclerAdapter.MainViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MyRecyclerAdapter.MainViewHolder holder, int position) {
            // Kept final so the click listeners below can use this row's data.
            final  PraiseBean praiseBean = list.get(position);
            Glide.with(UserNoticeActivity.this)
                    .load(praiseBean.getTurl())
                    .transform(new CenterCrop(UserNoticeActivity.this), new GlideRoundTransform(UserNoticeActivity.this))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .crossFade()
                    .into(holder.imgStatus);
            holder.tvTitle.setText(praiseBean.getNickname());
            holder.tv_time.setText(TimeUtils.getFriendlyTimeDesc(UserNoticeActivity.this, praiseBean.getTime()));
            holder.avatar.setImageUserId(praiseBean.getUserId() + "");
            // The content line depends on type: "1" shows fixed text, "2" shows the body and puts
            // fixed text in the time view, and "3" shows fixed text followed by the money amount.
            if (type.equals("1")) {
                holder.tvContent.setText("赞了你的作品");
            } else if (type.equals("2")) {
                holder.tvContent.setText(praiseBean.getBody());
                holder.tv_time.setText("评论了你的作品");
            } else if (type.equals("3")) {
                holder.tvContent.setText("打赏了你" + praiseBean.getMoney());
            }
            // Opens the poster's profile, passing the user id and nickname along with fixed
            // isAttention and comeFrom extras.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PersonMessageActivity.class);
                    intent.putExtra("userId", praiseBean.getUserId());
                    intent.putExtra("isAttention", 1);
                    intent.putExtra("nickName", praiseBean.getNickname());
                    intent.putExtra("comeFrom", "FindPoolFragment");
                    startActivity(intent);
                }
            });
            // A row tap loads the full message by its msgId before opening the detail screen.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAdinfo(praiseBean.getMsgId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private TextView tvTitle, tvStatus, tvContent, tv_time;
            private MessageAvatar avatar;
            private ImageView imgStatus;
            private final RelativeLayout content;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.nick_name_tv);
                tvStatus = (TextView) itemView.findViewById(R.id.main_tab_one_tv);
                tvContent = (TextView) itemView.findViewById(R.id.content_tv);
                avatar = (MessageAvatar) itemView.findViewById(R.id.avatar_img);
                tv_time = (TextView) itemView.findViewById(R.id.time_tv);
                imgStatus = (ImageView) itemView.findViewById(R.id.imgStatus);
                content = (RelativeLayout) itemView.findViewById(R.id.content);

            }
        }
    }

    /**
     * Sets a new layout manager each call, but creates and attaches the adapter only while adapter
     * is null.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        //设置布局管理器
        recycleView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }
    /**
     * A progress dialog covers the request and is dismissed in both callbacks. On success the
     * single message is wrapped in a one-element list and opened at position 0.
     */
    private void getAdinfo(String messageId) {
        DialogHelper.showDefaulteMessageProgressDialog(this);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", messageId);
        HttpUtils.get().params(params).url(coreManager.getConfig().AD_INFO)
                .build()
                .execute(new BaseCallback<PublicMessage>(PublicMessage.class) {
                    @Override
                    public void onResponse(ObjectResult<PublicMessage> result) {
                        DialogHelper.dismissProgressDialog();
                        // This local list shadows the activity's row list; only the fetched
                        // message goes into it.
                        List<PublicMessage> list = new ArrayList<>();
                        list.add(result.getData());
                        Intent intent = new Intent(mContext, VideoDealitsActcity.class);
                        intent.putExtra("intent_data_list", (Serializable) list);
                        intent.putExtra("intent_play_position", 0);
                        intent.putExtra("type", "LIKe");
                        mContext.startActivity(intent);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * Binds the title bar and the loading, error and success containers, which exist in the
     * activity layout from the start, unlike the recycler views.
     */
    private void initView() {
        mLoginUserId = coreManager.getSelf().getUserId();
        mLoginUserName = coreManager.getSelf().getNickName();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText(title);
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
    }

    /**
     * Starter for this screen; type and title become the extras that onCreate reads.
     */
    public static void open(Context ctx,String type,String title) {
        Intent intent = new Intent(ctx, UserNoticeActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("title",title);
        ctx.startActivity(intent);
    }
}
