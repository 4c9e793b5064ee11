/*
 * Loads the user's OTC trade records and shows them as a list, with loading, error and empty
 * states. onActivityCreated binds the state panels and calls loadData, which requests page 1 of 10
 * records ordered by createTime. The first response inflates the list layout into the success
 * panel and wires the RecyclerView and its adapter. Every response then hides the loading and
 * error panels, replaces the shared record list with the parsed records, and either refreshes the
 * adapter or shows the empty view. The adapter holds the same list object, so changes to list are
 * what it shows after notifyDataSetChanged.
 */
package com.sk.weichat.ui.otc;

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
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.NumUtils;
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

public class OTCMineTransFragment extends EasyFragment {
    protected View rootView;
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    private Context mContext;
    /**
     * Records displayed by the adapter; the adapter keeps this very reference, so it is cleared
     * and refilled in place rather than replaced.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * List layout inflated on the first response; once non-null, addView has run and the
     * RecyclerView, empty view and adapter exist.
     */
    private View inflate;
    protected SmartRefreshLayout smartRefresh;
    private MyRecyclerAdapter adapter;
    protected RecyclerView recycleView;
    /**
     * Page number sent to the server; only page 1 is ever requested, and the empty-view retry sets
     * it back to 1.
     */
    private int page = 1;
    private NestedScrollView nestedScroll;
    private TextView textNullContext;
    private LinearLayout linearNullContext;

    @Override
    protected int inflateLayoutId() {
        // Captures the context here as a side effect; the response handler and the adapter inflate
        // their layouts with it.
        mContext = getContext();
        return R.layout.fragment_otcmine_trans;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean viewCreated) {
        initView();
    }

    private void initView() {
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);

        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        //加载数据
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Asks for 10 records of the given page, ordered by createTime with sort set to false.
        params.put("page", page + "");
        params.put("size", "10");
        params.put("sort", "false");
        params.put("sortName", "createTime");
        HttpUtils.get().url(coreManager.getConfig().OTC_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());

                        // Any response, whatever its content, ends the loading state.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);

                        // Inflated only once; later loads reuse the same views, so addView and the
                        // adapter setup run a single time.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // Hides the empty view left by a previous load until this response shows
                        // the list is empty again.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }


                        // Old records are dropped before parsing, so each load replaces the list
                        // rather than appending; reloading page 1 would otherwise repeat its rows.
                        if (list.size() > 0) {
                            list.clear();
                        }
                        try {
                            // optJSONArray yields null when records is absent, as in a refused
                            // reply; that counts as no records.
                            JSONArray array = new JSONObject(result.getData()).optJSONArray("records");
                            if (array == null) array = new JSONArray();
                            // For example, three records fill the list with three objects and
                            // refresh the adapter, while zero records show the empty view instead.
                            if (array.length() > 0) {
                                //有内容
                                for (int i = 0; i < array.length(); i++) {
                                    list.add(array.optJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (array.length() == 0) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);
                                // Tapping the empty-state text shows the loading panel, hides the
                                // empty view and requests page 1 again; the listener is set again
                                // on each empty response, replacing the previous one.
                                textNullContext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //重新加载
                                        linearIsLoading.setVisibility(View.VISIBLE);
                                        nestedScroll.setVisibility(View.GONE);
                                        page = 1;
                                        loadData();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object is only logged; the loading and
                            // error panels stay hidden.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Shows the error view; a tap on it loads again.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    private void addView(View inflate) {
        // Looks up the views inside the inflated list layout; loadData reads nestedScroll,
        // linearNullContext and textNullContext only after this has run.
        textNullContext = inflate.findViewById(R.id.text_null_context);
        linearNullContext = inflate.findViewById(R.id.linear_null_context);
        nestedScroll = inflate.findViewById(R.id.nested_scroll);
        recycleView = inflate.findViewById(R.id.recycler);
        smartRefresh = inflate.findViewById(R.id.smart_refresh);
        //没有加载更多,关闭加载
        smartRefresh.setEnableLoadMore(false);
        // Tells the RecyclerView its own size does not depend on adapter contents, so updates need
        // not relayout it.
        recycleView.setHasFixedSize(true);

        //Recycleview 设置方法
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 交易记录列表RecycleView设置方法
     */
    private void setRecycleOtcBuy() {
        //设置Recycleview的布局方式为线性布局，动态确定item高度
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        // The adapter is created only if none exists yet, so it always wraps the fragment's list.
        recycleView.setLayoutManager(wrapContentLinearLayoutManager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter(list);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * Binds each record JSON object to one row; fields are read with opt methods, so missing keys
     * show as empty text or 0 instead of throwing.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        private List<JSONObject> mList = new ArrayList<>();

        public MyRecyclerAdapter(List<JSONObject> mList) {
            // Keeps the caller's list itself, so the fragment's clear and add calls change what
            // this adapter shows.
            this.mList = mList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_otc_record, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int position) {
            JSONObject obj = mList.get(position);
            String coinName = obj.optString("coinName");
            // type "1" reads as sell (卖出) and any other value as buy (买入), followed by the coin
            // name; e.g. type 1 with coinName note gives 卖出note.
            mainViewHolder.tvCoinName.setText(("1".equals(obj.optString("type")) ? "卖出" : "买入") + coinName);
            // status 1 shows as completed (已完成); every other value, including a missing one read
            // as 0, shows as in progress (交易中).
            mainViewHolder.tvStatus.setText(obj.optInt("status") == 1 ? "已完成" : "交易中");
            // amount and money pass through NumUtils.big before the coin name or the USDT suffix
            // is appended.
            mainViewHolder.tvCount.setText(NumUtils.big(obj.optString("amount")) + coinName);
            mainViewHolder.tvAmount.setText(NumUtils.big(obj.optString("money")) + "USDT");
            mainViewHolder.tvNickname.setText(obj.optString("nickname"));
            mainViewHolder.tvTime.setText(obj.optString("createTime"));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mList == null ? 0 : mList.size();
        }

        /**
         * Caches the row's text views, found once per created row and reused on every bind.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {
            private TextView tvCoinName;
            private TextView tvStatus;
            private TextView tvCountDesc;
            private TextView tvCount;
            private TextView tvAmountDesc;
            private TextView tvAmount;
            private TextView tvNickname;
            private TextView tvTime;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvCoinName = itemView.findViewById(R.id.tvCoinName);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvCountDesc = itemView.findViewById(R.id.tvCountDesc);
                tvCount = itemView.findViewById(R.id.tvCount);
                tvAmountDesc = itemView.findViewById(R.id.tvAmountDesc);
                tvAmount = itemView.findViewById(R.id.tvAmount);
                tvNickname = itemView.findViewById(R.id.tvNickname);
                tvTime = itemView.findViewById(R.id.tvTime);

            }
        }
    }
}
