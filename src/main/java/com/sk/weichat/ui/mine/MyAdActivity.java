/*
 * Lists a user's ads as a three-column grid of first images, fetched ten per page from MY_AD_LIST.
 * initView shows the loading state and calls loadData; the first successful response inflates
 * recycler_layout into linearSucceed, and addView binds its views, creates the adapter and wires
 * pull-to-refresh and load-more, which change page and call loadData again. Responses fill the
 * shared list the adapter reads; an empty first page shows a tap-to-retry empty view, and a failed
 * first page shows the load-error view. Tapping a cell opens a preview of all that ad's images.
 */
package com.sk.weichat.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tool.MultiImagePreviewActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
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

/**
 * 我的广告
 * 以网格列表展示广告图片
 */
public class MyAdActivity extends BaseActivity {

    private Context context;
    private NestedScrollView nestedScroll;
    private LinearLayout linearIsLoading;
    private TextView tvRecharge;
    private TextView tvCollectMoney;
    private TextView tvTransfer;
    private TextView tvWithdraw;
    private TextView textNullContext;
    private LinearLayout linearNullContext;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    protected View rootView;
    private ProgressBar progressLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    private View inflate;
    private TextView textError;
    /**
     * Created in setRecycleOtcBuy during the first successful response, so it is null until then.
     */
    private MyRecyclerAdapter adapter;
    private Intent intent;
    private TextView textTitleLoading;
    /**
     * Ad objects from all loaded pages, in order; the adapter's only data source.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * 0-based page index sent as pageIndex; reset to 0 on pull-to-refresh, which also clears the
     * list.
     */
    private int page = 0;

    /**
     * Last page received; load-more checks its length to decide whether another page may exist.
     */
    private JSONArray jsonArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ad);
        context = this;
        initView();

    }

    private void initView() {
        textTitleLoading = findViewById(R.id.text_title_loading);
        progressLoading = findViewById(R.id.progress_loading);
        textError = findViewById(R.id.text_error);
        linearIsLoading = findViewById(R.id.linear_is_loading);
        linearLoadingError = findViewById(R.id.linear_loading_error);
        linearSucceed = findViewById(R.id.linear_succeed);
        // 返回键
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 标题
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("我的广告");
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // A userId extra lets a caller show another user's ads; without it the signed-in user's
        // own list is requested.
        params.put("userId", getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId") : coreManager.getSelf().getUserId());
        // Page size 10 pairs with the jsonArray.length() >= 10 check in the load-more listener.
        params.put("pageSize", "10");
        params.put("pageIndex", "" + page);
        HttpUtils.get().url(coreManager.getConfig().MY_AD_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());

                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Only the first response inflates and binds the list views; after this
                        // the adapter exists, which the page-0 branch below relies on.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(context).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // Page 0 replaces the data; later pages append to what is already shown.
                        if (page == 0) {
                            // Notifying right after clearing stops the RecyclerView from holding
                            // positions past the emptied list before the new rows are added.
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        try {
                            jsonArray = new JSONArray(result.getData());
                            // Example: page 0 returns 10 objects and the list holds 10; page 1
                            // returns 4 and the list holds 14, and because the last page had fewer
                            // than 10, load-more stops asking.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                                adapter.notifyDataSetChanged();
                            } else if (list.isEmpty()) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);
                                // The retry listener is set each time the empty view shows; it
                                // brings back the loading view and requests the current page
                                // again.
                                textNullContext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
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
                        if (page > 0) {
                            page--;
                            ToastUtil.showErrorNet(context);
                            return;
                        }
                        // A failed first page has no rows to keep, so the error view is shown with
                        // a retry that calls loadData again.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Binds the views of the inflated layout and sets up the grid and listeners; loadData calls it
     * once, before it touches nestedScroll or the adapter.
     */
    private void addView(View view) {
        textNullContext = view.findViewById(R.id.text_null_context);
        linearNullContext = view.findViewById(R.id.linear_null_context);
        nestedScroll = view.findViewById(R.id.nested_scroll);
        recycleView = view.findViewById(R.id.recycler);
        smartRefresh = view.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh restarts at page 0, which the response treats as replacing the list;
                // finishRefresh is called right away, without waiting for the reply.
                page = 0;
                loadData();
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A full page of 10 suggests there may be more; a shorter page means the end was
                // reached, so no request is made.
                if (jsonArray.length() >= 10) {
                    page += 1;
                    loadData();
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void setRecycleOtcBuy() {
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recycleView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    //列表适配器
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(MyAdActivity.this).inflate(R.layout.item_ad_picture_layout, viewGroup, false);
            return new MainViewHolder(inflate);

        }

        /**
         * Each item needs a body object with a non-empty images array; the cell shows the first
         * image's oUrl, and a tap opens the preview at index 0 with the change_selected extra set
         * to false.
         */
        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            JSONObject jsonObject = list.get(i);
            JSONObject body = jsonObject.optJSONObject("body");

            //图片数组
            JSONArray images = body.optJSONArray("images");

            //取第一张
            String oUrl1 = images.optJSONObject(0).optString("oUrl");
            Glide.with(MyAdActivity.this).load(oUrl1).into(mainViewHolder.ivImage);
            mainViewHolder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL list is built at tap time from the images array captured when the
                    // cell was bound.
                    ArrayList<String> imagesList = new ArrayList<>();
                    for (int j = 0; j < images.length(); j++) {
                        String oUrl2 = images.optJSONObject(j).optString("oUrl");
                        imagesList.add(oUrl2);
                    }
                    Intent intent = new Intent(mContext, MultiImagePreviewActivity.class);
                    intent.putExtra("images", imagesList);
                    intent.putExtra("position", 0);
                    intent.putExtra("change_selected", false);
                    context.startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list so the grid simply shows nothing.
            return list == null ? 0 : list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivImage;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.ivImage);
            }
        }
    }
}
