/*
 * Shows a paged list of users fetched from the configured PRAISE_LSIT URL, each row with a
 * circular avatar, a nickname and a follow button whose label and action depend on the row's
 * status. onCreate inflates the layout and initView finds the loading and error panels, then
 * loadData starts the first request. The first successful response inflates the recycler layout
 * once into the success panel, and addView then sets up the recycler, the adapter and
 * pull-to-refresh. The shared field page picks the page requested: pull-to-refresh and a
 * successful follow or unfollow reset it to 1, and load-more raises it. The adapter holds the same
 * list instance the activity fills, so rows appear after notifyDataSetChanged.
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
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPraiseActivity extends BaseActivity {
    private Context context;
    private String tag;
    private MyRecyclerAdapter adapter;
    private String url;
    /**
     * Rows from every loaded page in order. The adapter is given this same instance, so clearing
     * or adding here changes what it shows.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Sent as pageIndex and starts at 1. The response handler treats 1 as replace-all and any
     * higher value as append.
     */
    private int page = 1;
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    /**
     * Recycler layout, null until the first response. Once set, it keeps later responses from
     * inflating and adding the layout a second time.
     */
    private View inflate;
    private TextView textNullContext;
    private LinearLayout linearNullContext;
    private NestedScrollView nestedScroll;
    protected View rootView;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    /**
     * Rows of the most recent parsed response. The load-more listener reads its length to decide
     * whether a further page may exist.
     */
    private JSONArray jsonArray;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_my_focus_or_fans);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("获赞");
        textTitleLoading = findViewById(R.id.text_title_loading);
        progressLoading = findViewById(R.id.progress_loading);
        textError = findViewById(R.id.text_error);
        linearIsLoading = findViewById(R.id.linear_is_loading);
        linearLoadingError = findViewById(R.id.linear_loading_error);
        linearSucceed = findViewById(R.id.linear_succeed);
        // Only the loading panels exist at this point; the list views are created when the first
        // response arrives.
        loadData();
    }

    /**
     * Requests page number page with pageSize 10. On page 1 the list is replaced, on later pages
     * rows are appended. A failed first page shows the error panel, whose tap loads again.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageSize", "10");
        // For example, after two load-mores page is 3 and the request asks for rows 21 to 30 at
        // pageSize 10.
        params.put("pageIndex", "" + page);
        HttpUtils.get()
                .url(coreManager.getConfig().PRAISE_LSIT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // Both panels are hidden on any response, whether or not it has rows.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Lazy one-time setup. addView creates the adapter, so it has to run
                        // before the page-1 branch below calls notifyDataSetChanged on it.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(context)
                                    .inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // Hides an empty view left from an earlier empty response, in case this
                        // one has rows.
                        if (null != nestedScroll) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // A first-page response, from the initial load, a refresh or a follow
                        // change, drops the old rows before the new ones are added.
                        if (page == 1) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        try {
                            jsonArray = new JSONArray(result.getData());
                            // For example, a second page with 10 rows leaves 20 rows in list. An
                            // empty page shows the empty view only when no earlier rows are in
                            // list.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    list.add(jsonObject);
                                }
                                adapter.notifyDataSetChanged();
                            } else if (list.isEmpty()) {
                                // The empty view's tap shows the loading panel and requests the
                                // same page again, because page is not changed here.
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
                            }
                        } catch (JSONException e) {
                            // On a parse failure the list keeps whatever it held after the page-1
                            // clear, and no error panel is shown.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        linearIsLoading.setVisibility(View.GONE);
                        // A failed load-more keeps the rows shown and asks for the same page again
                        // next time.
                        if (page > 1) {
                            // For example, if page 3 fails, page goes back to 2, so the next
                            // load-more asks for 3 again.
                            page--;
                            ToastUtil.showErrorNet(context);
                            return;
                        }
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Finds the views inside the inflated recycler layout and installs the layout manager, adapter
     * and refresh listeners. It runs once, from the first response; the parameter shadows the
     * rootView field.
     */
    private void addView(View rootView) {
        textNullContext = rootView.findViewById(R.id.text_null_context);
        linearNullContext = rootView.findViewById(R.id.linear_null_context);
        nestedScroll = rootView.findViewById(R.id.nested_scroll);
        recycleView = rootView.findViewById(R.id.recycler);
        smartRefresh = rootView.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at the first page, so the response handler clears the list
                // before adding rows.
                page = 1;
                loadData();
                // The spinner is closed right after the request is sent, not when its response
                // arrives.
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A page shorter than the pageSize of 10 means there is no later page. For
                // example, 10 rows asks for page+1, while 7 rows only closes the footer.
                if (jsonArray.length() >= 10) {
                    page++;
                    loadData();
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Sets a wrap-content linear layout manager and creates the adapter only once, handing it the
     * activity's own list.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager linerLayout = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(linerLayout);
        if (null == adapter) {
            adapter = new MyRecyclerAdapter(list);
            recycleView.setAdapter(adapter);
        }
    }


    /**
     * Binds each JSONObject row to an avatar, a nickname and a follow button. The one-argument
     * constructor shares the caller's list. The two-argument one copies the rows, so later changes
     * to the source list do not reach it.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        private List<JSONObject> mList = new ArrayList<JSONObject>();
        private Context mContext;
        private String userId;

        public MyRecyclerAdapter(Context context, List<JSONObject> list) {
            this.mContext = context;
            mList.clear();
            mList.addAll(list);
        }

        /**
         * Used by the activity, so mList is the same object as the activity's list. mContext stays
         * unset here, and binding uses the activity's context field instead.
         */
        public MyRecyclerAdapter(List<JSONObject> mList) {
            this.mList = mList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_my_focus_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            JSONObject jsonObject = mList.get(position);
            String nickname = jsonObject.optString("toNickname");
            // Status 2 shows 互相关注 on the selected shape; any other status shows 关注 on the release
            // shape.
            if (jsonObject.optInt("status") == 2) {
                holder.tvFocus.setBackgroundResource(R.drawable.focus_select_shape);
                holder.tvFocus.setText("互相关注");
            } else {
                holder.tvFocus.setText("关注");
                holder.tvFocus.setBackgroundResource(R.drawable.tv_release_shape);
            }
            holder.tvNickName.setText(nickname);
            // Shadows the adapter's userId field. This row's own id is captured by the click
            // listeners below.
            String userId = jsonObject.optString("toUserId");
            String url = AvatarHelper.getAvatarUrl(userId, false);
            // Glide decodes the avatar as a center-cropped bitmap, and setResource wraps it in a
            // circular rounded drawable before it is shown.
            Glide.with(context).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.ivAvatar) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.ivAvatar.setImageDrawable(circularBitmapDrawable);
                }
            });
            holder.tvFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 2 unfollows and any other status follows. Both calls reload page 1 on
                    // success, so the button label comes from fresh server data.
                    if (jsonObject.optInt("status") == 2) {
                        cancelFocus(userId);
                    } else {
                        focus(userId);
                    }
                }
            });
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes 1 when the row's status is 2 and 0 otherwise, together with the
                    // nickname and user id, to PersonMessageActivity.
                    int isAttention = jsonObject.optInt("status") == 2 ? 1 : 0;
                    intent = new Intent(context, PersonMessageActivity.class);
                    intent.putExtra("nickName", nickname);
                    intent.putExtra("userId", userId);
                    intent.putExtra("isAttention", isAttention);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return null == mList ? 0 : mList.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private RoundedImageView ivAvatar;
            private TextView tvNickName;
            private TextView tvFocus;
            private TextView tvContent;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.ivAvatar);
                tvNickName = itemView.findViewById(R.id.tvNickName);
                tvContent = itemView.findViewById(R.id.tvContent);
                tvFocus = itemView.findViewById(R.id.tvFocus);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }

    }

    /**
     * 取消关注
     */
    private void cancelFocus(String follow) {
        // Sends the token and toUserId to AD_FOCUS_CANCEL. resultCode 1 resets page to 1 and
        // reloads the list so every row's status is fetched again; any other code only shows the
        // server message.
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("access_token", coreManager.getSelfStatus().accessToken);
        mHashMap.put("toUserId", follow);
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS_CANCEL)
                .params(mHashMap)
                .build()
                .execute(new BaseCallback<String>(String.class) {


                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() == 1) {
                            page = 1;
                            loadData();
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure shows a toast and leaves the list and page unchanged.
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

    /**
     * 关注
     */
    private void focus(String follow) {
        // Same flow as cancelFocus but against AD_FOCUS. Success reloads from page 1, and failure
        // only shows a toast.
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("access_token", coreManager.getSelfStatus().accessToken);
        mHashMap.put("toUserId", follow);
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS)
                .params(mHashMap)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() == 1) {
                            page = 1;
                            loadData();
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
}
