/*
 * Lists records from the BORROW_RECORD endpoint requested with type "1", page by page, beneath a
 * fixed header row. initView binds the loading, error and success panels and fires the first
 * loadData. On the first successful response the recycler layout is inflated into the success
 * panel, and addView with setRecycleOtcBuy attaches the RecyclerView, the adapter and the refresh
 * and load-more listeners. Records from each 10-item page collect in list for the adapter.
 * jsonArray holds just the newest page, which decides whether load-more requests another one.
 */
package com.sk.weichat.ui.iou;

import android.content.Context;
import android.os.Bundle;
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

public class IOUMineLoanFragment extends EasyFragment {


    protected View rootView;
    private Context mContext;

    /**
     * Null until the first successful response builds the recycler layout; setRecycleOtcBuy uses
     * it directly.
     */
    protected SmartRefreshLayout smartRefresh;
    protected RecyclerView recycleView;
    private MyRecycleAdapter adapter;

    /**
     * Only the newest page's records, not the accumulated rows; onLoadMore checks its length
     * against 10.
     */
    private JSONArray jsonArray;

    /**
     * All rows received so far across pages, in server order; the adapter reads it with a one-row
     * header offset.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * The 1-based page sent to the server: refresh sets it to 1, load-more adds one, and a failed
     * load-more takes one away.
     */
    private int page = 1;

    private LinearLayout linearIsLoading;
    private ProgressBar progressLoading;
    private TextView textTitleLoading;
    private LinearLayout linearLoadingError;
    private TextView textError;
    private LinearLayout linearSucceed;

    /**
     * The recycler layout after inflation; a non-null value means the success panel is already
     * built, which prevents adding it twice.
     */
    private View inflate;
    private LinearLayout linearNullContext;
    private TextView textNullContext;

    private NestedScrollView nestedScroll;

    @Override
    protected int inflateLayoutId() {
        // Stores the context that the callbacks, the inflaters and the layout manager use later.
        mContext = getContext();
        return R.layout.activity_ioumine_borrow;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean fromRestore) {
        initView();
    }

    /**
     * The status panels are bound first because the loadData callbacks change their visibility;
     * then page 1 is requested.
     */
    private void initView() {
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        loadData();
    }

    /**
     * Sends one request for whatever page currently holds, so page must be set before the call;
     * the callback updates the panels and list.
     */
    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("page", page+"");
        // onLoadMore relies on this size of 10 to recognise a short final page.
        map.put("size", "10");
        map.put("sort", "true");
        map.put("sortName", "short");
        // Every page is requested with type "1" and an empty status.
        map.put("type", "1");
        map.put("status", "");

        HttpUtils.post().url(coreManager.getConfig().BORROW_RECORD)
                .params(map)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // The loading and error panels are hidden on any response, even when the
                        // result code signals failure.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // For a result code other than 1 the message is only toasted, and list,
                        // page and the adapter are left unchanged.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            return;
                        }
                        // The list UI is built on the first successful response only:
                        // recycler_layout is added to the success panel at full size, and addView
                        // wires it up.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // nestedScroll is set only once addView has run, and it is hidden after
                        // each success.
                        if (nestedScroll != null) nestedScroll.setVisibility(View.GONE);

                        // Page 1 replaces the list and load-more appends to it.
                        if (page == 1 && list.size() > 0) {
                            list.clear();
                        }

                        try {
                            // The body comes as a JSON string; a parse failure is caught below and
                            // only printed, and the adapter is not notified for it.
                            JSONObject object = new JSONObject(result.getData());
                            // A "records" that is absent or not an array counts as an empty page.
                            jsonArray = object.optJSONArray("records");
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                            // Rows are appended in server order: after a page 1 of 10 rows and a
                            // page 2 of 3, list holds 13 and the adapter shows 14 items with the
                            // header.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(jsonArray.optJSONObject(i));
                            }
                            // One full data-set change serves both the page-1 replace and the
                            // load-more append.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed load-more keeps the rows shown and asks for the same page next time.
                        if (page > 1) {
                            // For example, if a load-more from page 3 to 4 fails, page drops back
                            // to 3, so the next load-more asks for page 4 again.
                            page--;
                            ToastUtil.showErrorNet(mContext);
                            return;
                        }
                        // When the first page fails, the error panel appears, and its retry reruns
                        // loadData with page at 1.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Finds the views in the inflated recycler layout. The parameter is that layout and not the
     * linearSucceed field of the same name.
     */
    private void addView(View linearSucceed) {
        textNullContext = (TextView) linearSucceed.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) linearSucceed.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) linearSucceed.findViewById(R.id.nested_scroll);


        recycleView = (RecyclerView) linearSucceed.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) linearSucceed.findViewById(R.id.smart_refresh);


        //这个属性表明子项内容不会改变RecyclerView的大小。由于子视图大小不会影响到Recyclerview的大小，因此可以禁止rv做一些不必要的布局检测。
        recycleView.setHasFixedSize(true);
        // This has to come after the lookups above, since it uses recycleView and smartRefresh.
        setRecycleOtcBuy();
        //设置item动画
        recycleView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Sets the layout manager and the single adapter, then registers the refresh and load-more
     * handlers, both of which drive loadData through page.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager wrap = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(wrap);
        // The adapter is built only once and reads list directly, so later pages just notify it.
        if (adapter == null) {
            adapter = new MyRecycleAdapter();
            recycleView.setAdapter(adapter);
        }
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // With page at 1 the response replaces the list, and clearing here blanks the rows
                // until that response comes back.
                page = 1;
                if (list.size() > 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                loadData();
                // The refresh indicator stops right after the request is sent rather than on the
                // response.
                refreshlayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Only the newest page is checked: 10 records suggest more data, so page advances.
                // A final page of 6 stops paging, and the load-more indicator is simply finished.
                if (jsonArray.length() >= 10){
                    page++;
                    loadData();
                    refreshlayout.finishRefresh();
                }
                refreshlayout.finishLoadMore();
            }
        });
    }

    /**
     * Adapter over list with a header row at position 0 and no footer rows, because FOOT_COUNT is
     * 0.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter {
        private static final int FOOT_COUNT = 0;
        private static final int HEAD_COUNT = 1;
        private static final int TYPE_HEAD = 0;  //头这种类型
        private static final int TYPE_CONTENT = 1;  //内容部分
        private static final int TYPE_FOOTER = 2;  //上拉加载更多

        /**
         * Gives 1 when the list is empty, otherwise the list size.
         */
        public int getContentSize() {
            return list.size() == 0 ? 1 : list.size();
        }

        @Override
        public int getItemViewType(int i) {
            // The header sits at position 0 and all later positions are record rows; TYPE_FOOTER
            // never comes out of this method.
            if (i == 0) {
                return TYPE_HEAD;
            } else {
                return TYPE_CONTENT;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.head_iou_record_layout, parent, false);

                return new HeadHolder(view);
            } else if (viewType == TYPE_CONTENT) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_mine_loan_layout, parent, false);
                return new ContentHolder(view);
            }
            // Any view type that is neither head nor content gets the footer layout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.foot_for_recycler, parent, false);
            return new FootHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeadHolder) {
                // The header gets fixed labels for the lent total and the list title, and its
                // amount is always "0".
                HeadHolder headHolder = (HeadHolder) holder;
                headHolder.tvTitle.setText("借出总额(USDT)");
                headHolder.tvAmount.setText("0");
                headHolder.tvListName.setText("借出列表");
            } else if (holder instanceof ContentHolder) {
                ContentHolder contentHolder = (ContentHolder) holder;
                // One header row is subtracted to reach the list index: position 5 binds
                // list.get(4).
                JSONObject object = list.get(position - 1);
                // optString returns "" for an absent key, so each field shows empty in that case.
                String nickname = object.optString("nickname");
                contentHolder.tvNickName.setText(nickname);
                // The avatar text is the nickname's first character, left empty for an empty
                // nickname so substring is not called on it.
                contentHolder.tvNickFirst.setText(nickname.isEmpty() ? "" : nickname.substring(0,1));
                contentHolder.tvCoinName.setText(object.optString("borrowCoin"));

                contentHolder.tvRate.setText(object.optString("dayRate"));
                contentHolder.tvDate.setText(object.optString("period"));
                contentHolder.tvAmount.setText(object.optString("borrowAmount"));
            }
        }

        @Override
        public int getItemCount() {
            // FOOT_COUNT is 0, so this is the list size plus one header; an empty list still shows
            // the header.
            return list.size() + HEAD_COUNT + FOOT_COUNT;
        }

        public boolean isHead(int position) {
            // True for position 0 only, since TYPE_HEAD equals 0.
            return position == TYPE_HEAD;
        }

        public boolean isFoot(int position) {
            // Always false, in line with a footer count of 0.
            return false;
        }

        private class FootHolder extends RecyclerView.ViewHolder {

            public FootHolder(View view) {
                super(view);
            }
        }

        private class HeadHolder extends RecyclerView.ViewHolder {

            private final TextView tvListName;
            private TextView tvTitle;
            private TextView tvAmount;
            private TextView tvDate;
            private TextView tvPayOrder;

            public HeadHolder(View view) {
                super(view);
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvPayOrder = (TextView) view.findViewById(R.id.tvPayOrder);
                tvListName = (TextView) view.findViewById(R.id.tvListName);
            }
        }

        /**
         * Holds a record row's views, which onBindViewHolder fills with the nickname, its initial,
         * coin, rate, period and amount.
         */
        private class ContentHolder extends RecyclerView.ViewHolder {
            private final TextView tvStatus;

            private TextView tvNickFirst, tvNickName, tvAmount, tvDealNum, tvRate, tvDate;
            private TextView tvCoinName;

            public ContentHolder(View view) {
                super(view);
                tvNickFirst = (TextView) view.findViewById(R.id.tvNickFirst);
                tvNickName = (TextView) view.findViewById(R.id.tvNickName);
                tvAmount = (TextView) view.findViewById(R.id.tvAmount);
                tvDealNum = (TextView) view.findViewById(R.id.tvDealNum);
                tvRate = (TextView) view.findViewById(R.id.tvRate);
                tvDate = (TextView) view.findViewById(R.id.tvDate);
                tvCoinName = (TextView) view.findViewById(R.id.tvCoinName);
                tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            }
        }
    }
}
