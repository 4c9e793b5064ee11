/*
 * Shows a paged list of withdrawal addresses from the wallet address-list endpoint, opens a screen
 * for adding one, and hands a tapped address back to the caller as the activity result. onCreate
 * wires the title and confirm buttons, then calls loadData. The first successful response inflates
 * the recycler layout into the success container, and addView binds its views, creates the adapter
 * and registers the refresh and load-more handlers. The fields page, list and jsonArray carry
 * state between requests: page 1 replaces list, and later pages append to it. The adapter reads
 * list directly, so list must change before the adapter is notified.
 */
package com.sk.weichat.ui.wallet;

import android.content.Context;
import android.content.Intent;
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

public class AddressListActivity extends BaseActivity {

    /**
     * Request code used to start the create-address screen and checked again in onActivityResult.
     */
    private static final int ADDERSS_ADD_CODE = 0x0001; //新建地址
    /**
     * Records array from the latest response; load-more reads its length to decide whether another
     * page may exist.
     */
    private JSONArray jsonArray;
    /**
     * Rows gathered across pages and read directly by the adapter; cleared only when a response
     * arrives while page is 1.
     */
    private List<JSONObject> list = new ArrayList<>();
    private MyRecyclerAdapter adapter;
    protected View rootView;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    /**
     * One-based page number sent with each request; pull-to-refresh resets it to 1 and load-more
     * increments it.
     */
    private int page = 1;
    private TextView tvConfirm;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    /**
     * Recycler layout, inflated once on the first successful response; non-null means addView has
     * already bound the list views.
     */
    private View inflate;
    private NestedScrollView nestedScroll;
    private LinearLayout linearNullContext;
    private TextView textNullContext;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        initView();
    }

    private void initView() {

        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);

        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 去创建提币地址
                Intent intent = new Intent(mContext, CreateAddressActivity.class);
                // The outcome comes back through onActivityResult under ADDERSS_ADD_CODE.
                startActivityForResult(intent, ADDERSS_ADD_CODE);
            }
        });


        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("提币地址");

        // The first request runs with page still at 1, so the list starts from the first page.
        loadData();
    }

    /**
     * Posts a request for page `page` of 20 addresses sorted by create_time, then fills list or
     * shows the empty state from the records array.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("page", page + "");
        // The size of 20 matches the threshold in the load-more listener, where a full page of 20
        // is taken as a sign that more may follow.
        params.put("size", "20");
        params.put("sort", "true");
        params.put("sortName", "create_time");

        HttpUtils.post().url(coreManager.getConfig().WALLET_ADDERSS_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Inflating only once keeps repeated loads from stacking extra layouts in
                        // linearSucceed, and addView must run before the code below touches
                        // nestedScroll, adapter or the empty-state views.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // Hides the empty-state view first, so it shows again only if this
                        // response has no records.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // Page 1 replaces the rows and any later page appends them; for example, a
                        // second page with 20 records grows 20 rows to 40.
                        if (page == 1) {
                            list.clear();
                        }
                        JSONObject o = null;
                        try {
                            o = new JSONObject(result.getData());
                            jsonArray = o.optJSONArray("records");
                            // Records present go into list; an empty array shows the empty-state
                            // view, whose text reruns loadData with the current page after showing
                            // the loading panel.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    list.add(jsonObject);
                                }
                                // Notified only after every new row is in list, since the adapter
                                // reads list for its count and bindings.
                                adapter.notifyDataSetChanged();
                            } else {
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

                    }
                });
    }

    /**
     * Binds the views inside the inflated recycler layout and registers the pull-to-refresh and
     * load-more handlers; called once, from the first successful response.
     */
    private void addView(View view) {
        textNullContext = (TextView) view.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) view.findViewById(R.id.linear_null_context);

        nestedScroll = (NestedScrollView) view.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) view.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        // Must run before any notifyDataSetChanged call, because this is where the adapter is
        // created and attached.
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());

        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to 1 makes the response clear list before adding rows, so refresh
                // replaces the contents.
                page = 1;
                loadData();
                // Closes the refresh indicator right after sending the request, without waiting
                // for the response.
                refreshLayout.finishRefresh();
            }
        });

        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Only a full last page asks for more; for example, a last response of 12 records
                // means no next page, so the indicator is simply closed. finishLoadMore runs on
                // both paths.
                if (jsonArray.length() >= 20) {
                    page++;
                    loadData();
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishLoadMore();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when creation returned RESULT_OK with no Intent; a non-null Intent returns
        // early. The reload uses the current page value, so list is cleared only if page is 1.
        if (requestCode == ADDERSS_ADD_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                return;
            }

            loadData();
        }
    }

    /**
     * 设置一个RecycleView的Adapter
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        recycleView.setLayoutManager(layoutManager);
        // The adapter is created and attached once and then reused.
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_address_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            // Each row shows the record's remark, address and type fields.
            JSONObject jsonObject = list.get(position);
            final String remark = jsonObject.optString("remark");
            final String address = jsonObject.optString("address");
            final String type = jsonObject.optString("type");

            // The nickname is set only for a non-empty remark; otherwise the recycled holder keeps
            // whatever text it showed before.
            if (!TextUtils.isEmpty(remark)) {
                holder.tvNickName.setText(remark);
            }

            holder.tvAddress.setText(address);

            // Type "3" hides the tag and "2" and "1" show fixed labels; any other value leaves the
            // tag's visibility and text as the recycled holder had them.
            if ("3".equals(type)) {
                holder.tvType.setVisibility(View.GONE);
            } else if ("2".equals(type)){
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText("ONMI");
            }else if ("1".equals(type)) {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText("ERC20");
            }

        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Holds the three text views for one row and turns a tap on the row into a selection
         * result.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvType;
            private final TextView tvAddress;
            private final TextView tvNickName;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvType = itemView.findViewById(R.id.tvType);
                tvAddress = itemView.findViewById(R.id.tvAddress);
                tvNickName = itemView.findViewById(R.id.tvNickName);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row's address goes back to the caller under "address".
                        // getLayoutPosition picks the row from list as currently laid out, and
                        // finish closes the screen so the caller receives the result.
                        Intent intent = new Intent(mContext, WithdrawActivity.class);
                        intent.putExtra("address", list.get(getLayoutPosition()).optString("address"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    }
}
