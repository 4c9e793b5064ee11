/*
 * Shows the signed-in user's transfer records from the server in pages of ten, with
 * pull-to-refresh and load-more. On creation it reads the intent extra, wires the back button and
 * title, and asks for page 1. The first successful response inflates the list layout into the
 * success container once, binds its views and attaches the adapter and refresh listeners.
 * loadData, the listeners and the adapter share the row list, the page counter and the last page's
 * records: page 1 replaces the rows, later pages append, and load-more moves on only after a full
 * page.
 */
package com.sk.weichat.ui.mine.chatBottom;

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

public class TransferRecordActivity extends BaseActivity {
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    protected View rootView;

    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading, linearLoadingError, linearSucceed;
    //空数据消息
    private LinearLayout linearNullContext;
    private TextView textNullContext;
    private String coinName;
    /**
     * Rows the adapter reads directly; replaced when page 1 arrives and appended to for each later
     * page.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Page number sent with each request, starting at 1; load-more raises it and a failed later
     * page lowers it again.
     */
    private int page = 1;
    /**
     * Records of the latest response; their count decides whether load-more asks for another page.
     */
    private JSONArray jsonArray;
    /**
     * List layout placed in the success container; it stays null until the first successful
     * response, which is how onResponse inflates it only once.
     */
    private View inflate;
    private NestedScrollView nestedScroll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_record);
        initView();
    }


    private void initView() {
        textTitleLoading = findViewById(R.id.text_title_loading);
        progressLoading = findViewById(R.id.progress_loading);
        textError = findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
        if(getIntent() != null){
            coinName = getIntent().getStringExtra("coinName");
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title_center)).setText("订单记录");
        loadData();
    }


    private void loadData() {
        Map<String, String> params = new HashMap<>();
        // Each request carries the current user's access token.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Ten rows per page, matching the count of 10 that load-more checks against.
        params.put("size","10");
        params.put("page",""+page);
        params.put("sort","true");
        params.put("sortName","create_time");
        HttpUtils.get().url(coreManager.getConfig().TRANSFERRECORD)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // A response of any content ends the loading state and clears an earlier
                        // error view.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        if(null == inflate){
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            // -1 for both sizes is MATCH_PARENT, so the list fills the success
                            // container.
                            linearSucceed.addView(inflate,-1,-1);
                            // The list views and the refresh and load-more listeners exist only
                            // after this call, so neither gesture can fire before the first
                            // response.
                            addView( inflate);
                        }
                        // The empty view is hidden first and shown again below only if there are
                        // still no rows.
                        if (nestedScroll != null){
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // A refresh has reset the page to 1, so the old rows are dropped before
                        // the new ones are added.
                        if (page == 1){
                            list.clear();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            jsonArray = jsonObject.optJSONArray("records");
                            // A record count of zero brings up the empty view only while no rows
                            // are shown; an empty later page leaves the loaded rows in place.
                            // optJSONArray returns null when "records" is missing, and the length
                            // call would then throw.
                            if (jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                                // The whole list is redrawn, both for a fresh first page and for
                                // appended rows.
                                adapter.notifyDataSetChanged();
                            }else if (list.isEmpty()) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);

                                // Tapping the empty message shows the loading view and asks for
                                // the current page again.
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
                            // A response that is not valid JSON is only logged; the views keep the
                            // state set above.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed later page is asked for again on the next load-more, and the
                        // rows already shown stay; a failed first page offers a retry.
                        if (page > 1) {
                            page--;
                            ToastUtil.showErrorNet(mContext);
                            return;
                        }
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Binds the views of the inflated list layout and wires its gestures; onResponse calls it
     * once, just after inflating.
     */
    private void addView(View inflate) {
        textNullContext = inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = inflate.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) inflate.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) inflate.findViewById(R.id.smart_refresh);
        // Row changes never alter the list's own size, so the list skips a full relayout when rows
        // change.
        recycleView.setHasFixedSize(true);
        // The adapter is created once and then kept.
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page 1 makes the next response replace the rows.
                page = 1;
                loadData();
                // The refresh indicator is closed as soon as the request is sent, without waiting
                // for the response.
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Only a full page of ten suggests more rows: if page 2 brought 7 records,
                // load-more closes its footer and sends no request.
                if (jsonArray.length() >= 10) {
                    page = page+1;
                    loadData();
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishLoadMore();
            }
        });

    }

    /**
     * Sets a new layout manager on each call but creates and attaches the adapter only once.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(manager);
        if(adapter == null){
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }
    private MyRecyclerAdapter adapter;
    /**
     * Binds each record to a row; it reads the activity's list with no copy of its own, so every
     * change to that list must be followed by a notify call.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder>{

        @NonNull
        @Override
        public MyRecyclerAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_charge_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            // Fields are read with optString, so a missing key shows as empty text, not an error.
            JSONObject jsonObject = list.get(position);
            String createTime = jsonObject.optString("createTime");
            String money = jsonObject.optString("money");
            String coin = jsonObject.optString("coin");
            String fee = jsonObject.optString("fee");
            String toMemberName = jsonObject.optString("toMemberName");
            String status = jsonObject.optString("status");

            // Row title is the fixed transfer text followed by the receiver's name.
            holder.tvType.setText("转账给"+toMemberName);
            holder.tvAmount.setText(NumUtils.big(money)+coin);
            holder.tvTime.setText(createTime);
            holder.tvFee.setText("手续费:"+NumUtils.big(fee));
            holder.tvStatus.setText("已完成");

        }

        @Override
        public int getItemCount() {
            return list==null?0:list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvType;
            private final TextView tvAmount;
            private final TextView tvTime;
            private final TextView tvStatus;
            private final TextView tvFee;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvType = itemView.findViewById(R.id.tvType);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                tvFee = itemView.findViewById(R.id.tvFee);
                // The fee line is made visible for every row of this list.
                tvFee.setVisibility(View.VISIBLE);

            }
        }
    }
}
