/*
 * Shows a paged list of wallet bill records of two exchange types, fetched ten at a time from the
 * wallet bill endpoint and drawn by an inner RecyclerView adapter. On creation it sets up the
 * title bar, posts a bill-type request whose reply is only logged, and loads page one. The first
 * successful reply inflates the list layout into the success container and wires pull-to-refresh
 * and load-more. Those listeners reset or advance the shared page counter before calling the same
 * loader. Replies append to a shared list of JSON records that the adapter reads by position, and
 * that list is cleared only when page is 1.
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

public class TransferRecoedActivity extends BaseActivity {

    private Context context;
    protected View rootView;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    /**
     * Page number sent with each request; starts at 1, is reset to 1 by pull-to-refresh, raised by
     * load-more, and lowered again when a load-more request fails.
     */
    private int page = 1;
    /**
     * List layout inflated on the first successful reply; while it is null, the views looked up in
     * addView, the adapter among them, do not exist yet.
     */
    private View inflate;
    private LinearLayout linearIsLoading, linearLoadingError, linearSucceed;
    private LinearLayout linearNullContext;
    private NestedScrollView nestedScroll;
    /**
     * Records array from the most recent reply; load-more reads its length to decide whether
     * another page may exist.
     */
    private JSONArray jsonArray;
    /**
     * Every record shown so far, in arrival order; the adapter binds row n to element n.
     */
    private List<JSONObject> list = new ArrayList<>();
    private ProgressBar progressLoading;
    private TextView textTitleLoading, textError, textNullContext;//没数据时点击重试
    /**
     * Created once in setRecycleOtcBuy and kept so later replies can notify it.
     */
    private MyRecyclerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_recoed);
        initView();
    }

    private void initView() {
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);

        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitleCenter = findViewById(R.id.tv_title_center);

        tvTitleCenter.setText("闪兑记录");

        // Both requests are sent at once without waiting on each other; the bill-type reply does
        // not affect the list.
        getBillType();
        loadData();
    }

    /**
     * Posts to the bill-type endpoint with empty filter fields and only logs the returned data;
     * failures are ignored.
     */
    private void getBillType() {
        Map<String, String> params = new HashMap<>();

        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("enName", "");
        params.put("cnName", "");
        params.put("index", "");

        HttpUtils.post().url(coreManager.getConfig().WALLET_BILL_TYPE)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {


                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Requests one page of bills of the two exchange types, sorted by creation time with sort set
     * to false; page is read when the request is built, so callers change it first.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();

        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // This size of 10 matches the threshold in the load-more listener, which asks for another
        // page only when the last reply had at least 10 records.
        params.put("size", "10");
        params.put("page", page + "");
        params.put("stringType", "LKX_EXCHANGE_LK_IN,LKX_EXCHANGE_LK_OUT");
        params.put("sort", "false");
        params.put("sortName", "create_time");
        params.put("createTime", "");
        params.put("coin", "");
        params.put("type", "");
        HttpUtils.post().url(coreManager.getConfig().WALLET_BILL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {


                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());

                        // Any successful reply, even one without records, hides the loading and
                        // error views.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Inflating only once keeps repeated loads from stacking list layouts
                        // inside the success container; addView binds the child views and creates
                        // the adapter before the code below uses them.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }

                        // Page 1 comes from the first load or a refresh, so old rows are dropped;
                        // later pages append. For example, after pages 1 and 2 of ten each the
                        // list holds 20 rows, and a refresh brings it back to the first 10.
                        if (page == 1) {
                            list.clear();
                        }

                        try {
                            // The response data is itself a JSON string; a parse error is only
                            // printed, leaving the views as they were set above.
                            JSONObject jsonObject = new JSONObject(result.getData());
                            jsonArray = jsonObject.optJSONArray("records");
                            // When "records" is missing or has no entries and no rows are shown,
                            // the empty-state view is shown instead of updating the adapter; an
                            // empty later page leaves the rows already shown as they are.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (list.isEmpty()) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);//没数据时显示该界面视图，否则隐藏不展示
                                // Tapping the empty-state text retries with the current page
                                // value, which is not reset here.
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
                        // The error view offers a retry that calls loadData again with page still
                        // at 1.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }


    /**
     * Looks up the views inside the inflated list layout and wires the adapter and the refresh and
     * load-more listeners; it runs once, from the first successful reply.
     */
    private void addView(View inflate) {
        textNullContext = inflate.findViewById(R.id.text_null_context);
        linearNullContext = inflate.findViewById(R.id.linear_null_context);

        nestedScroll = inflate.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) inflate.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) inflate.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);

        setRecycleOtcBuy();

        //每一个项目需要加入默认动画DefaultItemAnimator
        recycleView.setItemAnimator(new DefaultItemAnimator());

        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh starts again from page 1, so the reply clears the list before adding
                // records.
                page = 1;
                loadData();
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A reply with fewer than 10 records is taken as the last page, so no request is
                // sent. For example, if page 3 returned 7 records, a further pull only closes the
                // load-more indicator and page stays 3.
                if (jsonArray != null && jsonArray.length() >= 10) {
                    page++;
                    loadData();
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(context);
        recycleView.setLayoutManager(wrapContentLinearLayoutManager);

        // The adapter is created only once, so the instance set on the view is the one later
        // replies notify.
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {


        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_charge_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            // Each row reads its record from the shared list; fields missing from the record come
            // back from optString as empty strings.
            JSONObject jsonObject = list.get(position);

            String createTime = jsonObject.optString("createTime");
            String amount = jsonObject.optString("amount");
            String coin = jsonObject.optString("coin");
            String typeName = jsonObject.optString("typeName");

            holder.tvType.setText(typeName);
            // The amount is formatted through NumUtils.big and followed directly by the coin name,
            // with no separator.
            holder.tvAmount.setText(NumUtils.big(amount) + coin);
            holder.tvTime.setText(createTime);

            // The status text is the same for every row and is not read from the record.
            holder.tvStatus.setText("已完成");
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Holds the four text views of one row, looked up once when the row view is created.
         */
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
