/*
 * Shows a paged list of wallet records, either withdrawals (which 0) or recharges (which 1),
 * chosen by the fragment's arguments. initView picks the endpoint and loadData POSTs for pages of
 * 10. The first successful response inflates the recycler layout and addView wires pull-to-refresh
 * and load-more, both of which call back into loadData. Each page's records go into list, which
 * MyRecyclerAdapter reads by position. page 1 replaces the list and later pages append to it. A
 * failed later page rolls back the page counter, while a failed first page shows an error panel
 * with a retry.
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
import com.sk.weichat.ui.base.EasyFragment;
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

public class AssetsRecordFragment extends EasyFragment {
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;

    /**
     * Holds the records of the most recent response; load-more checks its length to decide whether
     * another page may exist.
     */
    private JSONArray jsonArray;
    private String url;
    /**
     * 1-based page number. Refresh resets it to 1, load-more increments it, and a failed
     * later-page request decrements it.
     */
    private int page = 1;
    private TextView textNullContext;
    private LinearLayout linearNullContext;

    protected SmartRefreshLayout smartRefresh;

    /**
     * Also chooses the amount sign and the type label in onBindViewHolder.
     */
    private int which; //0 提现 1 充值

    /**
     * Stays null until the first successful response; it guards the one-time inflation and the
     * view setup in addView.
     */
    private View inflate;
    private NestedScrollView nestedScroll;
    private LinearLayout linearSucceed;
    private Context context;

    @Override
    protected int inflateLayoutId() {
        // The context is captured here because the response callback and the adapter use it later
        // to inflate views.
        context = getContext();
        return R.layout.fragment_assets_record;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean viewCreated) {
        initView();

    }

    private void initView() {

        // Expects the arguments set by newInstance; getInt returns 0 when the key is absent, which
        // selects the withdraw endpoint.
        which = getArguments().getInt("which");
        if (which == 0){
            url = coreManager.getConfig().WALLET_WITHDRAW_RECORE;
        }else {
            url = coreManager.getConfig().WALLET_CHARGE_RECORD;
        }

        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
        loadData();

    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The size of 10 matches the threshold load-more uses to decide whether a full page was
        // returned.
        params.put("size","10");
        params.put("page",page + "");
        params.put("sort","true");
        params.put("sortName","");

        HttpUtils.post().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // Any response hides both the loading panel and the error panel before the
                        // result is shown.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Only the first response inflates recycler_layout and adds it to
                        // linearSucceed at full size. Later responses reuse the same views and
                        // adapter.
                        if (inflate == null){
                            inflate = LayoutInflater.from(context).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // The empty view is hidden first and shown again below only when nothing
                        // at all is available.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // On page 1 the list is cleared, so a refresh replaces the old rows
                        // instead of duplicating them.
                        if (page == 1) {
                            list.clear();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            jsonArray = jsonObject.optJSONArray("records");
                            // Records are appended in server order. For example, with 10 rows
                            // already shown, a page 2 of 10 records makes the list 20 rows before
                            // notifyDataSetChanged.
                            if (jsonArray != null && jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                    list.add(jsonObject1);
                                }
                                adapter.notifyDataSetChanged();
                            }else if (list.isEmpty()) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);
                                // Tapping the empty view shows the loading panel and requests the
                                // same page again.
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
                        // A failed later page undoes the increment, so the next load-more asks for
                        // the same page. For example, if page 3 fails, page goes back to 2 and the
                        // next load-more requests 3 again.
                        if (page > 1) {
                            page--;
                            ToastUtil.showErrorNet(context);
                            return;
                        }
                        // When the first page fails there is nothing to keep, so the error panel
                        // is shown with a retry that calls loadData.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    private MyRecyclerAdapter adapter;

    /**
     * Binds the views inside the inflated layout, then sets up the list and the refresh and
     * load-more listeners.
     */
    private void addView(View inflate) {
        textNullContext = (TextView) inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) inflate.findViewById(R.id.nested_scroll);
        recycleView = inflate.findViewById(R.id.recycler);
        smartRefresh = inflate.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();

        recycleView.setItemAnimator(new DefaultItemAnimator());
        // Refresh restarts at page 1. finishRefresh is called right away rather than when the
        // response arrives.
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                loadData();
                refreshlayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // a full page means more records may follow
                if (jsonArray != null && jsonArray.length() >= 10) {
                    // The page is incremented before the request is sent and rolled back in
                    // onError if it fails. When the last page had fewer than 10 records, no
                    // request is made.
                    page++;
                    loadData();
                    refreshlayout.finishLoadMore();
                }
                // Ends the load-more animation whether or not a request was sent.
                refreshlayout.finishLoadMore();
            }
        });
    }

    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context);
        recycleView.setLayoutManager(linearLayoutManager);

        // The adapter is created only once, so it keeps reading the same list across reloads.
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    protected View rootView;
    protected RecyclerView recycleView;
    /**
     * Shared between loadData, which fills it, and the adapter, which binds its rows by position.
     */
    private List<JSONObject> list = new ArrayList<>();

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_wallet_charge_layout, parent, false);
            return new MainViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {

            JSONObject jsonObject = list.get(position);
            String totalAmount = jsonObject.optString("totalAmount");
            String createTime = jsonObject.optString("createTime");
            String coinName = jsonObject.optString("coinName");
            // For which 1 the amount gets a "+" sign and for which 0 a "-" sign. For example,
            // totalAmount "5" with coinName "USDT" on the withdraw page shows "-5USDT".
            if (which == 1){
                holder.tvAmount.setText("+" + totalAmount + coinName);
                holder.tvPhone.setText("充值");
            }else {
                holder.tvAmount.setText("-" + totalAmount + coinName);
                holder.tvPhone.setText("提现");
            }
            // A status of "1" shows the completed label; any other value, including a missing one,
            // shows the under-review label.
            holder.tvStatus.setText("1".equals(jsonObject.optString("status")) ? "已完成" : "审核中");
            holder.tvTime.setText(createTime);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private final TextView tvAmount;
            private final TextView tvPhone;
            private final TextView tvStatus;
            private final TextView tvTime;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                // The field named tvPhone is bound to the tvType view and displays the record-type
                // label.
                tvPhone = itemView.findViewById(R.id.tvType);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                tvStatus = itemView.findViewById(R.id.tvStatus);
            }

        }
    }

    /**
     * Creates a new fragment that carries which in its arguments; the instance this is called on
     * is not changed.
     */
    public AssetsRecordFragment newInstance(int which) {
        Bundle args = new Bundle();
        args.putInt("which",which);
        AssetsRecordFragment fragment = new AssetsRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
