/*
 * Shows a paged list of voucher records fetched from the USERTICKET endpoint inside a layout with
 * loading, error and success states. onResume clears the list, resets page and calls loadData. The
 * first response inflates the content layout into the success container, and addView then binds
 * its views, the refresh and load-more handlers and the adapter. Each response is parsed as a JSON
 * array whose objects go into list, which the adapter reads directly; page 0 replaces the rows and
 * later pages append to them. page is shared state: refresh sets it to 0, load-more raises it by
 * one and a failed load-more steps it back.
 */
package com.sk.weichat.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.RelativeLayout;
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

public class AllCardFragment extends EasyFragment {
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    /**
     * Content layout once added; it stays null until the first response arrives, and onResponse
     * uses that to inflate and wire the content only once.
     */
    private View inflate;
    private TextView textNullContext;
    private LinearLayout linearNullContext;
    /**
     * Empty-state area of the content layout; it stays null until addView has run.
     */
    private NestedScrollView nestedScroll;
    private RecyclerView recycleView;
    private SmartRefreshLayout smartRefresh;
    /**
     * Zero-based index sent as pageIndex; each load-more adds one and refresh or resume sets it
     * back to 0.
     */
    private int page = 0;
    /**
     * Rows shared with the adapter, which binds list.get(position) directly, so every change here
     * must be followed by a notify call.
     */
    private List<JSONObject> list =new ArrayList<>();
    private MyRecyclerAdapter adapter;
    @Override
    protected int inflateLayoutId() {
        // The layout holds the loading, error and success containers looked up in initView; the
        // list content is added into the success container later.
        return R.layout.loading_layout;
    }
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isVisibleToUser) {
        // Only the state containers exist at this point; the list views are looked up in addView
        // after the first response.
        initView();
    }
    private void initView() {
        textTitleLoading = findViewById(R.id.text_title_loading);
        progressLoading = findViewById(R.id.progress_loading);
        textError = findViewById(R.id.text_error);
        linearIsLoading = findViewById(R.id.linear_is_loading);
        linearLoadingError = findViewById(R.id.linear_loading_error);
        linearSucceed = findViewById(R.id.linear_succeed);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Old rows are cleared and shown as gone before the reload, so the screen never mixes
        // stale and fresh records; adapter is null until the first response has built it.
        list.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
        page = 0;
        loadData();
    }
    /**
     * Sends the page index, so a load-more request asks for the next 10 records.
     */
    private void loadData() {
        Map<String, String> map = new HashMap<>();
        // Token of the current session; the same map carries the page index and a fixed page size
        // of 10.
        map.put("access_token",coreManager.getSelfStatus().accessToken);
        map.put("pageIndex", page + "");
        map.put("pageSize", "10");
        HttpUtils.get().url(coreManager.getConfig().USERTICKET)
                .params(map)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    private JSONArray jsonArray;
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Runs once: later responses reuse the inflated content and must not add
                        // it to linearSucceed a second time.
                        if (inflate== null){
                            inflate = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_all_card, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // Both conditions must hold: a result code other than 1 with null data
                        // shows the empty area and stops, while a non-1 code that still carries
                        // data goes on to parsing.
                        if (result.getResultCode()!=1&&result.getData()==null){
                            nestedScroll.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (nestedScroll!=null){
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // Refresh does not clear list itself, so page 0 results replace the rows
                        // here; without this a pull-to-refresh would duplicate every record.
                        if (page == 0) {
                            list.clear();
                        }
                        try {
                            jsonArray = new JSONArray(result.getData());
                            // Example: a page of 10 objects adds 10 rows; an empty array on page 0
                            // shows the empty area, and an empty array on a later page leaves the
                            // existing rows unchanged.
                            if (jsonArray.length()>0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                            }else {
                                if (page == 0) {
                                    nestedScroll.setVisibility(View.VISIBLE);
                                }
                            }
                            // adapter is set by this point because addView ran setRecycleOtcBuy
                            // when the content was inflated.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed load-more keeps the rows shown and asks for the same page next
                        // time; a failed first load shows the error view, whose tap loads again.
                        if (page > 0) {
                            page--;
                            ToastUtil.showErrorNet(getActivity());
                            return;
                        }
                        // A failed first load swaps to the error view; its retry callback calls
                        // loadData again with page still 0.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }
    /**
     * Binds the content views and installs the buy link, the list setup and the refresh and
     * load-more handlers; it is called only from the one-time inflate branch.
     */
    private void addView(View inflate) {
        textNullContext = inflate.findViewById(R.id.text_null_context);
        linearNullContext = inflate.findViewById(R.id.linear_null_context);
        nestedScroll = inflate.findViewById(R.id.nested_scroll);
        recycleView = inflate.findViewById(R.id.recycler);
        smartRefresh = inflate.findViewById(R.id.smart_refresh);
        inflate.findViewById(R.id.tvBuyCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BuyCardTicketActivity.class);
                startActivity(intent);
            }
        });
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        // Refresh resets to page 0 and reloads; finishRefresh is called right away, so the
        // indicator stops before the response arrives.
        smartRefresh.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 0;
                loadData();
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A further page is asked for only when at least 10 rows are held, e.g. 7 rows
                // after page 0 means no more requests; finishLoadMore runs on both branches so the
                // indicator always ends.
                if (list.size()>=10){
                    page = page + 1;
                    loadData();
                    refreshLayout.finishLoadMore();
                }else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }
    /**
     * The layout manager is set on each call, but the adapter is created once so it keeps reading
     * the same list.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recycleView.setLayoutManager(linearLayoutManager);
        if (adapter == null) {
            adapter = new AllCardFragment.MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }
    /**
     * Reads the fragment's list field directly rather than keeping its own copy of the rows.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        @NonNull
        @Override
        public MyRecyclerAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_card_lauyout, parent, false);
            return new MyRecyclerAdapter.MainViewHolder(inflate);
        }
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull MyRecyclerAdapter.MainViewHolder holder, int position) {
            JSONObject jsonObject = list.get(position);
            int amount = jsonObject.optInt("amount");
            String type = jsonObject.optString("type");
            String userName = jsonObject.optString("userName");
            String createTime = jsonObject.optString("createTime");
            // Type "2" builds a gift text from userName and amount; any other type shows a text
            // saying userName used one voucher, and createTime is shown as received.
            if (type.equals("2")){
                holder.tvContent.setText("赠送给"+userName+amount+"张实名认证券");
            }else {
                holder.tvContent.setText(userName+"使用了1张实名认证券");
            }
            holder.tvUsedTime.setText(createTime);
        }
        @Override
        public int getItemCount() {
            return list ==null?0: list.size();
        }
        /**
         * Looks up ten views, but onBindViewHolder sets only tvContent and tvUsedTime.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder{
            private RelativeLayout rlCanUse;
            private TextView tvTitle;
            private TextView tvUsed;
            private TextView tvGiveAway;
            private TextView tvRemaining;
            private TextView tvTime;
            private TextView tvShare;
            private RelativeLayout rlUsed;
            private TextView tvContent;
            private TextView tvUsedTime;
            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                rlCanUse = itemView.findViewById(R.id.rlCanUse);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvUsed = itemView.findViewById(R.id.tvUsed);
                tvGiveAway = itemView.findViewById(R.id.tvGiveAway);
                tvRemaining = itemView.findViewById(R.id.tvRemaining);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvShare = itemView.findViewById(R.id.tvShare);
                rlUsed = itemView.findViewById(R.id.rlUsed);
                tvContent = itemView.findViewById(R.id.tvContent);
                tvUsedTime = itemView.findViewById(R.id.tvUsedTime);
            }
        }
    }
}
