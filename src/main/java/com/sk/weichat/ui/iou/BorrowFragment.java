/*
 * Shows a list of loan records fetched from the server, with a banner header above it. initView
 * reads the "which" argument and the loading-state views, then loadData posts the query. On a
 * successful response the callback inflates recycler_layout once, wires its RecyclerView through
 * addView and setRecycleOtcBuy, replaces the shared list with the response's records and refreshes
 * MyRecycleAdapter. The adapter reads that same list with one header row before the records, and
 * creating the header holder is what creates and starts the banner that onPause and onResume later
 * act on. A failed request shows the error view with a retry that calls loadData again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.BannerViewHolder;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BorrowFragment extends EasyFragment {
    protected View rootView;
    /**
     * Picks the listing type: 0 asks the server for type "1", any other value asks for type "0".
     */
    private int which;
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading;
    private LinearLayout linearLoadingError;
    private LinearLayout linearSucceed;
    /**
     * The recycler_layout view stays null until the first successful response, which is how the
     * callback knows to inflate and wire it; later responses reuse it.
     */
    private View inflate;
    private Context mContext;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    private LinearLayout linearNullContext;
    private TextView textNullContext;
    private NestedScrollView nestedScroll;
    private MyRecycleAdapter adapter;
    /**
     * Records of the latest response, shared with the adapter, which shows record i at row i + 1
     * because of the header row.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Sent as the page number; nothing here changes it, so each request asks for page 1.
     */
    private int page = 1;
    private MZBannerView bannerView;
    /**
     * Image addresses given to the banner as its pages; refilled each time initBannerView runs.
     */
    private ArrayList<String> bannerList = new ArrayList<>();

    @Override
    protected int inflateLayoutId() {
        // Keeps the context that the response callback and the adapter later use to inflate views
        // and show toasts.
        mContext = getContext();
        return R.layout.fragment_borrow;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isFirstLaunch) {
        // The first-launch flag is not checked, so every call here sends a new request.
        initView();

    }

    private void initView() {
        // getArguments() must be non-null, so the fragment has to be given a bundle, as
        // newInstance does; a missing "which" key reads as 0.
        which = getArguments().getInt("which");
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        loadData();
    }

    /**
     * Builds the query: page, size 10, sort "true" by sortName "short", and a type chosen from
     * which. Each successful response clears and refills the list, so a retry replaces rows
     * instead of appending them.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("page", "" + page);
        params.put("size", "10");
        params.put("sort", "true");
        if (which == 0) {
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }
        params.put("sortName", "short");
        HttpUtils.post().url(coreManager.getConfig().BORROW_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // Both the loading and the error views are hidden before the result code
                        // is checked, so a rejected request leaves only the toast.
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Any code other than 1 shows the server's message and leaves the list and
                        // adapter as they were.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            return;
                        }
                        // addView creates the adapter through setRecycleOtcBuy, so it must run
                        // before notifyDataSetChanged below is reached.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        if (nestedScroll != null)
                            nestedScroll.setVisibility(View.GONE);
                        // Old records are dropped so the list holds only this response; for
                        // example 10 old records and 3 new ones leave 3 rows plus the header.
                        if (list.size() > 0) {
                            list.clear();
                        }
                        try {
                            JSONArray jsonArray = new JSONObject(result.getData()).optJSONArray("records");
                            // A "records" that is absent or not an array counts as an empty list.
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                list.add(jsonArray.optJSONObject(i));
                            }
                            // Reached only when the body parses as a JSON object; on JSONException
                            // the stack trace is printed and the adapter is not notified.
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The retry action calls loadData again with the same page and type.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Finds the recycler_layout children, switches off load-more on the refresh layout so only the
     * single page is fetched, and attaches a layout manager, the adapter and an item animator.
     */
    private void addView(View view) {
        textNullContext = (TextView) view.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) view.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) view.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) view.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);
        smartRefresh.setEnableLoadMore(false);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Sets a new layout manager on each call but creates the adapter only once, so the adapter and
     * the list it reads survive if this runs again.
     */
    private void setRecycleOtcBuy() {
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MyRecycleAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * An instance method: it builds a separate, new fragment whose arguments carry which, and the
     * receiver is used only to reach it.
     */
    public BorrowFragment newInstance(int which) {
        Bundle args = new Bundle();
        args.putInt("which", which);
        BorrowFragment fragment = new BorrowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Clearing first keeps the banner at three pages when a new header holder runs this again.
     * Pages are built by BannerViewHolder, switch every 3000 ms, and the banner starts at once.
     */
    private void initBannerView() {
        if (bannerList.size() > 0) {
            bannerList.clear();
        }
        bannerList.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1594293670007&di=a0a2d775239657b3833126a68153054a&imgtype=0&src=http%3A%2F%2Ft7.baidu.com%2Fit%2Fu%3D1031252820%2C601511851%26fm%3D79%26app%3D86%26f%3DJPEG%3Fw%3D1280%26h%3D854");
        bannerList.add("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1594293698536&di=188f2d01ed2083aa167e99717d534367&imgtype=0&src=http%3A%2F%2Ft9.baidu.com%2Fit%2Fu%3D353721707%2C184451439%26fm%3D79%26app%3D86%26f%3DJPEG%3Fw%3D1280%26h%3D853");
        bannerList.add("https://t7.baidu.com/it/u=2046080325,1937962445&fm=79&app=86&size=h300&n=0&g=4n&f=jpeg?sec=1594888350&t=0ed975531a3f509a175abeb84b38b67f");
        bannerView.setDelayedTime(3000);
        bannerView.setPages(bannerList, new MZHolderCreator<BannerViewHolder>() {
            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });
        bannerView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // bannerView stays null until the header holder is created, so pausing before then does
        // nothing.
        if (null != bannerView) {
            bannerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner when the fragment comes back, once the header has created it.
        if (null != bannerView) {
            bannerView.start();
        }
    }

    //适配器
    private class MyRecycleAdapter extends RecyclerView.Adapter {
        /**
         * Rows are one header at position 0, then one content row per record; with FOOT_COUNT 0 no
         * footer row is counted.
         */
        private static final int TYPE_HEAD = 0;
        private static final int TYPE_CONTENT = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int HEAD_COUNT = 1;
        private static final int FOOT_COUNT = 0;

        /**
         * Counts 1 even for an empty list. Only isFoot uses it, and with FOOT_COUNT 0 isFoot is
         * false for every position.
         */
        public int getContentSize() {
            return list.size() == 0 ? 1 : list.size();
        }

        public boolean isHead(int position) {
            return (HEAD_COUNT != 0) && (position < 1);
        }

        public boolean isFoot(int position) {
            return (FOOT_COUNT != 0) && (position >= HEAD_COUNT + getContentSize());
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 records, position 0 is the header and positions 1 to 3 are content, because
            // isFoot never matches.
            if (isHead(position)) {
                return TYPE_HEAD;
            } else if (isFoot(position)) {
                return TYPE_FOOTER;
            }
            return TYPE_CONTENT;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_HEAD) {
                //自定义头部
                View view = LayoutInflater.from(mContext).inflate(R.layout.head_otc_banner, parent, false);
                return new HeadHolder(view);
            } else if (viewType == TYPE_CONTENT) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_loan_layout, parent, false);
                return new ContentHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.foot_for_recycler, parent, false);
                return new FootHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            // A content row at position p shows record p - 1, so position 1 shows list index 0.
            // The header needs no binding because its holder filled the banner when it was
            // created.
            if (holder instanceof ContentHolder) {
                JSONObject item = list.get(position - 1);
                // optString gives "" for a missing field, so the initial view gets empty text
                // instead of a substring of an empty name.
                String nickname = item.optString("nickname");
                ((ContentHolder) holder).tvNickName.setText(nickname);
                ((ContentHolder) holder).tvNickFirst.setText(nickname.isEmpty() ? "" : nickname.substring(0, 1));
                ((ContentHolder) holder).tvCoinName.setText(item.optString("borrowCoin"));
                ((ContentHolder) holder).tvRate.setText(item.optString("dayRate"));
                ((ContentHolder) holder).tvDate.setText(item.optString("period"));
                ((ContentHolder) holder).tvAmount.setText(item.optString("borrowAmount"));
            }
        }

        @Override
        public int getItemCount() {
            // One header plus one row per record, so an empty list gives a count of 1: the header
            // alone.
            return list.size() + HEAD_COUNT + FOOT_COUNT;
        }


        private class HeadHolder extends RecyclerView.ViewHolder {
            private final ImageView ivBanner;

            public HeadHolder(View itemView) {
                super(itemView);
                // Creating the header is what sets the fragment's bannerView and gives it its pages.
                // Pause and resume act only after this has run.
                bannerView = (MZBannerView) itemView.findViewById(R.id.banner);
                ivBanner = (ImageView) itemView.findViewById(R.id.ivBanner);
                // Runs each time the RecyclerView creates a header holder, refilling and
                // restarting the banner.
                initBannerView();
            }
        }

        /**
         * Holds the item_loan_layout views that onBindViewHolder fills; tvChat and tvDealNum are
         * looked up but not set here.
         */
        private class ContentHolder extends RecyclerView.ViewHolder {
            private final TextView tvChat;
            private TextView tvNickFirst;
            private TextView tvNickName;
            private TextView tvAmount;
            private TextView tvDealNum;
            private TextView tvRate;
            private TextView tvDate;
            private TextView tvCoinName;

            public ContentHolder(View itemView) {
                super(itemView);
                tvNickFirst = (TextView) itemView.findViewById(R.id.tvNickFirst);
                tvNickName = (TextView) itemView.findViewById(R.id.tvNickName);
                tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
                tvDealNum = (TextView) itemView.findViewById(R.id.tvDealNum);
                tvRate = (TextView) itemView.findViewById(R.id.tvRate);
                tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                tvCoinName = (TextView) itemView.findViewById(R.id.tvCoinName);
                tvChat = (TextView) itemView.findViewById(R.id.tvChat);
            }
        }

        /**
         * Holds the foot_for_recycler layout; while FOOT_COUNT is 0 no position gets the footer
         * view type.
         */
        private class FootHolder extends RecyclerView.ViewHolder {
            public FootHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
