/*
 * Lists commission records from the server in pages of ten, with pull-to-refresh and load-more.
 * After its views are bound, the fragment reads the "state" argument and asks for page 1; a state
 * of "2" adds a status filter to each request. Each response holds a "data" member whose "records"
 * array becomes rows: page 1 replaces the list, later pages append. loadData, the two gesture
 * listeners and the adapter share the row list, the page counter and the last page's records.
 */
package com.sk.weichat.ui.mine.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.ToastUtil;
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

public class CommissionListFragment extends EasyFragment {
    private RecyclerView recycleView;
    private String state;
    private MyRecyclerAdapter myRecyclerAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    protected LinearLayout linearNullContext;
    private NestedScrollView nestedScroll;
    protected TextView textNullContext;
    private TextView textError;
    private View inflate;
    private Context mContext;
    /**
     * Page number sent with each request, starting at 1; load-more raises it and a failed later
     * page lowers it again.
     */
    private int page=1;
    /**
     * Rows the adapter reads directly; replaced on page 1 and appended to afterwards.
     */
    private List<JSONObject> list = new ArrayList<>();
    private JSONObject state1;
    /**
     * Records of the latest response; load-more reads their count.
     */
    private JSONArray jsonArray;

    @Override
    protected void onActivityCreated(Bundle saveInstanceState, boolean createView) {
        // Views are bound before the first request so the callbacks can use them. The arguments
        // must hold "state", since loadData calls equals on it.
        initView();
        state = getArguments().getString("state");
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Only "2" sends a status filter; any other state asks for records with no status filter.
        if(state.equals("2")){
            params.put("status",state);
        }
        params.put("page",page+"");
        params.put("size","10");
        params.put("sort","false");
        params.put("sortName","create_time");
        HttpUtils.post().url(coreManager.getConfig().GET_RECORD_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // A response without data leaves the list and views as they were.
                        if(result.getData() == null){
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(result.getData());
                            // optString accepts "data" either as a nested object or as a JSON
                            // string; if it is missing, the empty text fails to parse and lands in
                            // the catch.
                            JSONObject data = new JSONObject(object.optString("data"));
                            jsonArray = data.optJSONArray("records");
                            // Rows are cleared only after parsing has succeeded, so a bad first
                            // page keeps the old rows.
                            if(page == 1){
                                list.clear();
                            }
                            if(jsonArray.length() > 0){
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                                myRecyclerAdapter.notifyDataSetChanged();
                            }else {
                                // An empty later page keeps the rows already shown; only an empty
                                // first page shows the empty message.
                                if(page == 1){
                                    nestedScroll.setVisibility(View.VISIBLE);
                                    linearNullContext.setVisibility(View.VISIBLE);
                                    textNullContext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Retry hides the empty message and asks for the same
                                            // page again, without showing a loading view.
                                            nestedScroll.setVisibility(View.GONE);
                                            loadData();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The failed page is asked for again on the next load-more.
                        if (page > 1) {
                            page--;
                        }
                        // Every failure shows the network error toast, first page included.
                        ToastUtil.showErrorNet(getActivity());
                    }
                });
    }

    private void initView() {
        textNullContext = (TextView) findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) findViewById(R.id.linear_null_context);
        nestedScroll = findViewById(R.id.nested_scroll);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        recycleView = (RecyclerView) findViewById(R.id.recycler);
        setAdapter();
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                loadData();
                // The refresh indicator closes right after the request is sent, not when the data
                // arrives.
                refreshLayout.finishRefresh();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A page with fewer than ten records counts as the last. Until a first response
                // arrives, jsonArray is null and there is nothing more to load.
                if (jsonArray != null && jsonArray.length() >= 10) {
                    page = page + 1;
                    loadData();
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * An instance method, so a caller needs some fragment to call it; it returns a new fragment
     * whose "state" argument decides the status filter.
     */
    public CommissionListFragment newInstance(String state) {
        Bundle args = new Bundle();
        args.putString("state", state);
        CommissionListFragment fragment = new CommissionListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_commission_list;
    }

    private void setAdapter() {
        // Rows are laid out in a vertical list.
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        myRecyclerAdapter = new MyRecyclerAdapter();
        recycleView.setAdapter(myRecyclerAdapter);
    }

    /**
     * Binds each commission record to a row, reading the fragment's list directly.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {


        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_commissison, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            JSONObject object = list.get(position);
            // optDouble gives NaN for a missing amount; an amount of 1.5 shows as "+1.5" followed
            // by the coin name.
            double amount = object.optDouble("amount");
            String createTime = object.optString("createTime");
            String coinName = object.optString("coinName");
            String phone = object.optString("phone");
            // The phone field goes into the nickname view.
            holder.tvNum.setText(phone);
            holder.tvTime.setText(createTime);
            holder.tvSize.setText("+"+amount+coinName);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvSize;
            private final TextView tvNum;
            private final TextView tvTime;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvSize = itemView.findViewById(R.id.tv_size);
                tvNum = itemView.findViewById(R.id.tv_nickname);
                tvTime = itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
