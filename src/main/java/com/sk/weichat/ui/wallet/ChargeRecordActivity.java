/*
 * Shows the signed-in user's wallet charge records as a paged list that grows as the user scrolls.
 * loadData posts the page number and a page size of 10 to the charge-record endpoint, then appends
 * the response's "records" array to the shared list that the adapter reads. The recycler layout is
 * inflated on the first successful response, and addView then wires pull-to-refresh (page reset to
 * 1) and load-more (page advanced only after a full page). The page and jsonArray fields are
 * shared by the callbacks and listeners, and a failed load-more steps page back.
 */
package com.sk.weichat.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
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

public class ChargeRecordActivity extends BaseActivity {
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    /**
     * Rows from every page loaded so far, read directly by the adapter; it is cleared only when a
     * page-1 response arrives, so refresh replaces rows and load-more appends them.
     */
    private List<JSONObject> list = new ArrayList<>();
    private Context context;
    private View inflate;
    /**
     * Records of the most recent successful response; the load-more listener reads its length to
     * decide whether another page can exist.
     */
    private JSONArray jsonArray;
    private MyRecyclerAdapter adapter;
    /**
     * 1-based page of the last request: load-more raises it, refresh resets it to 1, and a failed
     * load-more lowers it again.
     */
    private int page = 1;
    private LinearLayout linearNullContext;
    private TextView textNullContext;
    private NestedScrollView nestedScroll;
    protected View rootView;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_withdraw_record);
        initView();
    }

    private void initView() {
        textTitleLoading = findViewById(R.id.text_title_loading);
        progressLoading = findViewById(R.id.progress_loading);
        textError = findViewById(R.id.text_error);
        linearIsLoading = findViewById(R.id.linear_is_loading);
        linearLoadingError = findViewById(R.id.linear_loading_error);
        linearSucceed = findViewById(R.id.linear_succeed);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText("充值记录");
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Page size 10 must match the 10 checked in the load-more listener, or the end-of-list
        // test goes wrong.
        params.put("size", "10");
        params.put("page", page + "");
        params.put("sort", "true");
        params.put("sortName", "create_time");
        HttpUtils.post().url(coreManager.getConfig().WALLET_CHARGE_RECORD)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // Loading and error panels are hidden before any content is shown, whether
                        // the result has rows or not.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // The recycler layout is inflated and attached only once; addView also
                        // creates the adapter, which the notifyDataSetChanged call below relies
                        // on.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // The empty state is hidden on every response and shown again below only
                        // if there are still no rows.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // Clearing on page 1 keeps a refresh from duplicating the rows already
                        // shown.
                        if (page == 1) {
                            list.clear();
                        }
                        try {
                            JSONObject data = new JSONObject(result.getData());
                            jsonArray = data.optJSONArray("records");
                            // A missing or empty page shows the empty-state view only when no
                            // rows are shown. Tapping it reloads the same page number.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (list.isEmpty()) {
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
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed load-more goes back to the page already shown and keeps its
                        // rows; a failed first load or refresh shows the error view to retry.
                        if (page > 1) {
                            page--;
                            ToastUtil.showErrorNet(mContext);
                            return;
                        }
                        // The retry action calls loadData again with page still 1.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Binds the views of the inflated recycler layout and wires refresh and load-more; it must run
     * before any data is bound, since it creates the adapter.
     */
    private void addView(View inflate) {
        textNullContext = inflate.findViewById(R.id.text_null_context);
        linearNullContext = inflate.findViewById(R.id.linear_null_context);
        nestedScroll = inflate.findViewById(R.id.nested_scroll);

        recycleView = (RecyclerView) inflate.findViewById(R.id.recycler);
        smartRefresh = inflate.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadData();
                // finishRefresh runs right after the request is sent, so the refresh indicator
                // closes before the response arrives.
                refreshlayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A page with fewer than 10 rows counts as the last one. If the last response held
                // 7 rows, nothing is requested. If it held 10, page goes from 2 to 3 and page 3 is
                // fetched.
                if (jsonArray != null && jsonArray.length() >= 10) {
                    page += 1;
                    loadData();
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Sets the layout manager and creates the adapter only once, so repeated calls keep the same
     * adapter.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(context);
        recycleView.setLayoutManager(wrapContentLinearLayoutManager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * Binds each JSON record in the outer list to an item row; the list is not copied, so any
     * change to it must be followed by a notify call.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_wallet_charge_layout, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            // optString returns an empty string for a missing key, so a record without these
            // fields shows blank text instead of failing.
            JSONObject jsonObject = list.get(i);
            String status = jsonObject.optString("status");
            String createTime = jsonObject.optString("createTime");
            String totalAmount = jsonObject.optString("totalAmount");
            String coinName = jsonObject.optString("coinName");
            mainViewHolder.tvType.setText("充值");
            // The amount is formatted by NumUtils.big and the coin name is appended with no
            // separator.
            mainViewHolder.tvAmount.setText(NumUtils.big(totalAmount) +coinName);
            mainViewHolder.tvTime.setText(createTime);

            // Status "1" shows completed and "2" shows under review. Any other value, including a
            // missing one, shows failed.
            if ("1".equals(status)) {
                mainViewHolder.tvStatus.setText("已完成");
            } else if ("2".equals(status)) {
                mainViewHolder.tvStatus.setText("审核中");
            } else {
                mainViewHolder.tvStatus.setText("失败");
            }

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

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvType = itemView.findViewById(R.id.tvType);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvAmount = itemView.findViewById(R.id.tvAmount);
            }
        }
    }

}
