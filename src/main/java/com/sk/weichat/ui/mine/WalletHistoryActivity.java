/*
 * Shows a paged list of wallet bill records fetched from the server, optionally filtered by the
 * "coinName" intent extra. onCreate binds the static loading and error views and starts the first
 * request. The first successful response inflates the list layout, binds its views and creates the
 * adapter, so the refresh, load-more and empty-state views exist only from then on. Each response
 * appends its "records" objects to list, which the inner adapter reads by position, while page and
 * jsonArray carry the paging state between requests. A failed first page shows a retry view; a
 * failed later page steps page back.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.NumUtils;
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

public class WalletHistoryActivity extends BaseActivity {

    private LinearLayout linearIsLoading;
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private LinearLayout linearLoadingError;
    private TextView textError;
    private LinearLayout linearSucceed;
    private TextView textNullContext;
    private LinearLayout linearNullContext;
    private NestedScrollView nestedScroll;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    protected View rootView;
    /**
     * Created on the first successful response, so null until then.
     */
    private MyRecyclerAdapter adapter;
    /**
     * Rows shared with the adapter; cleared only when a page-1 response arrives, so a refresh
     * keeps the old rows on screen until the new page is in.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * One-based page number sent with each request; refresh resets it to 1, load-more raises it
     * and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * The inflated list layout; once non-null it marks that addView has already run, so later
     * responses do not add it again.
     */
    private View inflate;
    private String coinName;
    /**
     * Records of the most recent successful response, whose length decides whether load-more asks
     * for another page.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        initView();
    }

    private void initView() {
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
        if (getIntent() != null) {
            // Left null when the extra is absent, which loadData turns into an empty "coin" value.
            coinName = getIntent().getStringExtra("coinName");
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("订单记录");
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The page size of 10 must match the >= 10 check in onLoadMore, which uses it to tell a
        // full page from the last one.
        params.put("size", "10");
        params.put("page", page + "");
        params.put("stringType", "");
        params.put("sort", "false");
        params.put("sortName", "create_time");
        params.put("createTime", "");
        // A missing or empty coinName still sends the "coin" key, with an empty value.
        if (TextUtils.isEmpty(coinName)) {
            params.put("coin", "");
        } else {
            params.put("coin", coinName);
        }
        params.put("type", "5");
        HttpUtils.post().url(coreManager.getConfig().WALLET_BILL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Must run before the page-1 branch below: the adapter and the empty-state
                        // views are created inside addView, so on the first response they stay
                        // null until this block runs.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }

                        // Hides the empty-state view left from an earlier empty result before new
                        // rows are shown.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // A page-1 response replaces the rows; later pages append to what is
                        // shown.
                        if (page == 1) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            // optJSONArray gives null when "records" is missing, which counts as
                            // an empty page.
                            jsonArray = jsonObject.optJSONArray("records");
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }

                            // Example: page 1 returns 10 records, so list holds 10; load-more asks
                            // for page 2, which returns 4, so list holds 14 and the next load-more
                            // sends nothing since 4 < 10.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (list.isEmpty()) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);
                                // Tapping the empty-state text resends the request with the
                                // current page.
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
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        linearIsLoading.setVisibility(View.GONE);
                        // A failed load-more keeps the rows shown and asks for the same page again
                        // next time.
                        if (page > 1) {
                            page--;
                            ToastUtil.showErrorNet(mContext);
                            return;
                        }
                        // Only a failed first page replaces the content with the error view, whose
                        // retry calls loadData again with page still 1.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Binds the views inside the inflated list layout and wires the list and its pull gestures;
     * called once, from the first successful response.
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

        // Refresh closes its indicator as soon as the request is sent, not when the response
        // arrives.
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                page = 1;
                loadData();
                refreshlayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // A page with fewer than 10 records is treated as the last one, so no request is
                // made and only the indicator is closed.
                if (jsonArray.length() >= 10) {
                    page++;
                    loadData();
                    refreshlayout.finishLoadMore();
                }
                refreshlayout.finishLoadMore();
            }
        });
    }

    /**
     * Sets a new layout manager but keeps any existing adapter, so the list stays bound to one
     * adapter.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(linearLayoutManager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * Binds each JSON record in list to a row of item_wallet_charge_layout; a missing typeName or
     * createTime shows as empty text, since optString returns an empty string for absent keys.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        @Override
        @NonNull
        public MyRecyclerAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_charge_layout, parent, false);
            return new MainViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull MyRecyclerAdapter.MainViewHolder holder, int position) {
            JSONObject jsonObject = list.get(position);
            String createTime = jsonObject.optString("createTime");
            String amount = jsonObject.optString("amount");
            String coin = jsonObject.optString("coin");
            String typeName = jsonObject.optString("typeName");
            String fee = jsonObject.optString("fee");
            holder.tvType.setText(typeName);
            // The amount is formatted through NumUtils.big with the coin name appended right after
            // it; the fee is written into the status field.
            holder.tvAmount.setText(NumUtils.big(amount) + coin);
            holder.tvTime.setText(createTime);
            holder.tvStatus.setText(NumUtils.big(fee));
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvType;
            private final TextView tvTime;
            private final TextView tvStatus;
            private final TextView tvAmount;
            private final TextView tvStatusDesc;

            /**
             * The label beside the fee is set once per holder, because onBindViewHolder only fills
             * the other four fields.
             */
            public MainViewHolder(@NonNull View inflate) {
                super(inflate);
                tvType = (TextView) inflate.findViewById(R.id.tvType);
                tvTime = (TextView) inflate.findViewById(R.id.tvTime);
                tvStatus = (TextView) inflate.findViewById(R.id.tvStatus);
                tvAmount = (TextView) inflate.findViewById(R.id.tvAmount);
                tvStatusDesc = (TextView) inflate.findViewById(R.id.tvStatusDesc);
                tvStatusDesc.setText("手续费");
            }
        }
    }

}
