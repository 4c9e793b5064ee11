/*
 * Shows the signed-in user's wallet by posting once to the wallet-list endpoint and rendering the
 * reply in a RecyclerView: one header with the account totals, then one row per coin asset.
 * onCreate sets up the title bar and calls loadData right away. The first successful reply
 * inflates the list layout into the success container and wires the adapter and pull-to-refresh;
 * later replies reuse that layout. The activity fields totalMoney, cnyBalance, cnyFrozenBalance,
 * list and isHideAssets are shared state that the inner adapter reads on each bind. Header buttons
 * and asset rows open the collect, transfer, recharge, withdraw and asset-detail screens.
 */
package com.sk.weichat.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.SingleSelectFriendActivity;
import com.sk.weichat.ui.mine.WalletHistoryActivity;
import com.sk.weichat.ui.otc.OtcActivity;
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

public class WalletActivity extends BaseActivity implements View.OnClickListener {
    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    /**
     * loadData switches between these containers: on any reply it hides the loading and error
     * views, and on failure it hands them to UiUtils.showLoadError.
     */
    private LinearLayout linearLoadingError, linearSucceed, linearNullContext, linearIsLoading;
    private TextView textError, textNullContext, tvTransfer, tvCollectMoney;
    private CheckBox checkBox;
    private NestedScrollView nestedScroll;
    protected View rootView;
    private TextView tvWithdraw;
    private TextView tvRecharge;

    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    private Context context;
    /**
     * Holds the inflated list layout. It is null until the first successful reply, so a non-null
     * value shows that addView has already run and a refresh must not add the layout again.
     */
    private View inflate;
    /**
     * Created once by setRecycleOtcBuy during the first successful reply; loadData calls
     * notifyDataSetChanged on it afterwards.
     */
    private MyRecycleAdapter adapter;
    /**
     * Asset rows from the last reply, kept in server order; entry i is shown at adapter position i
     * + 1 because position 0 is the header.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * These totals are raw strings taken from the JSON with optString, so a missing key gives an
     * empty string; NumUtils.big formats them only when the header is bound.
     */
    private String totalMoney;
    private String cnyBalance;
    private String cnyFrozenBalance;
    /**
     * Each header button assigns this before starting its screen.
     */
    private Intent intent;
    /**
     * Set by the header checkbox; while true, every amount in the header and the rows is shown as
     * "****".
     */
    private Boolean isHideAssets = false;
    MyRecycleAdapter.ContentHolder contentHolder;
    MyRecycleAdapter.HeadHolder headHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        context = this;
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title_center)).setText("钱包");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);

        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        ImageView ivRight = (ImageView) findViewById(R.id.iv_title_right);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.pic_wallet_record);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(WalletActivity.this, WalletHistoryActivity.class));
            }
        });
        findViewById(R.id.tvRecord).setOnClickListener(this);
        findViewById(R.id.tvOtc).setOnClickListener(this);
        loadData();
    }


    /**
     * Posts the access token to WALLET_LIST. On success it replaces the list contents and the
     * three totals, then refreshes the adapter; on failure it shows the error view, whose retry
     * action runs loadData again. Pull-to-refresh also calls it.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.post().url(coreManager.getConfig().WALLET_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Runs on the first successful reply only. addView creates the adapter, so
                        // it exists before notifyDataSetChanged is called further down.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(context).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // The scroll view inside the inflated layout is hidden on every reply.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // The list is cleared before parsing so that a refresh replaces the rows
                        // instead of appending to them.
                        if (list != null) {
                            list.clear();
                        }
                        if (result.getData() == null) return;
                        // On a JSONException the stack trace is printed, and the totals and list
                        // keep whatever was set before the parse failed; the list has already been
                        // cleared at that point.
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            // 账户总金额
                            totalMoney = jsonObject.optString("totalMoney");
                            // 可用余额
                            cnyBalance = jsonObject.optString("cnyBalance");
                            //交易中金额
                            cnyFrozenBalance = jsonObject.optString("cnyFrozenBalance");

                            JSONArray data = jsonObject.optJSONArray("data");
                            // optJSONArray returns null when "data" is missing or not an array,
                            // which leaves the list with no asset rows.
                            for (int i = 0; data != null && i < data.length(); i++) {
                                JSONObject temp = data.optJSONObject(i);
                                list.add(temp);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Passes the three views to UiUtils.showLoadError, with a retry callback
                        // that calls loadData again.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Binds the views of the inflated list layout, turns off load-more, installs the layout
     * manager and adapter, and sets pull-to-refresh to call loadData after a 500 ms delay.
     */
    private void addView(View rootView) {
        textNullContext = (TextView) rootView.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) rootView.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) rootView.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) rootView.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh);

        smartRefresh.setEnableLoadMore(false);
        recycleView.setHasFixedSize(true);
        // 初始化Recycle
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // finishRefresh is called as soon as loadData returns, not from the response
                // callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData();
                        refreshlayout.finishRefresh();
                    }
                }, 500);
            }
        });
    }

    /**
     * Sets a new layout manager on each call but creates and attaches the adapter only once,
     * guarded by the null check.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(linearLayoutManager);
        if (adapter == null) {
            adapter = new MyRecycleAdapter();
            recycleView.setAdapter(adapter);
        }
    }


    /**
     * Handles the two views registered in initView: the record text opens WalletRecordActivity and
     * the OTC text opens OtcActivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvRecord:
                startActivity(new Intent(this, WalletRecordActivity.class));
                break;
            case R.id.tvOtc:
                startActivity(new Intent(this, OtcActivity.class));
                break;
        }
    }

    /**
     * Adapter over list with a single header at position 0. getItemCount returns list.size() + 1
     * because FOOT_COUNT is 0; for example, three assets give four items, and positions 1 to 3 map
     * to list indices 0 to 2.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter implements CompoundButton.OnCheckedChangeListener {
        private static final int TYPE_HEAD = 0;
        private static final int TYPE_CONTENT = 1;
        private static final int TYPE_FOOTER = 2;

        /**
         * Never returns less than 1, so an empty list still counts as one slot: 0 entries give 1,
         * and 4 entries give 4.
         */
        public int getContentSize() {
            return list.size() == 0 ? 1 : list.size();
        }

        private static final int HEAD_COUNT = 1;
        private static final int FOOT_COUNT = 0;

        @Override
        public int getItemViewType(int position) {
            getContentSize();
            if (isHead(position)) {
                //头部view
                return TYPE_HEAD;
            }
            return TYPE_CONTENT;
        }

        public boolean isHead(int position) {
            return position == 0;
        }

        public boolean isFoot(int position) {
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == TYPE_HEAD) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.head_wallet_layout, parent, false);
                return new HeadHolder(itemView);
            } else if (viewType == TYPE_CONTENT) {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_wallet_assets_layout, parent, false);
                return new ContentHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(mContext).inflate(R.layout.foot_for_recycler, parent, false);
                return new FootHolder(itemView);
            }
        }

        /**
         * Rows read list and the totals at bind time, so calling notifyDataSetChanged after a
         * reply or after a checkbox toggle redraws everything from current state.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof HeadHolder) {
                headHolder = (HeadHolder) holder;

                if (isHideAssets) {
                    headHolder.tvTotal.setText("****");
                } else {
                    headHolder.tvTotal.setText("$" + NumUtils.big(totalMoney));
                }
                // This adapter is set as the checkbox listener on every header bind, so toggling
                // the box reaches onCheckedChanged, which redraws all items.
                headHolder.checkBoxTotal.setOnCheckedChangeListener(this);
                // The in-transaction and available amounts in the header are masked with the total.
                headHolder.tvInTransaction.setText(isHideAssets ? "****" : "$" + NumUtils.big(cnyFrozenBalance));
                headHolder.tvCanUse.setText(isHideAssets ? "****" : "$" + NumUtils.big(cnyBalance));

            } else if (holder instanceof ContentHolder) {
                contentHolder = (ContentHolder) holder;
                // Position 0 is the header, so the row at position p reads list entry p - 1;
                // position 1 shows the first asset.
                JSONObject object = list.get(position - 1);
                String balance = object.optString("balance");
                String coinName = object.optString("coinName");
                String nameCN = object.optString("nameCN");
                String logo = object.optString("logo");
                String percentChange = object.optString("percentChange");
                // This local cnyBalance is the row's converted value and hides the account-level
                // field of the same name.
                String cnyBalance = object.optString("cnyBalance");

                Glide.with(mContext).load(logo).error(R.mipmap.pic_app_logo).into(contentHolder.ivLogo);
                contentHolder.tvCoinName.setText(coinName);
                contentHolder.tvName.setText(nameCN);

                // A value above zero is shown with a leading "+", one text color and one
                // background, so "1.5" becomes "+" + big("1.5") + "%". Zero and negative values
                // keep their own sign and use the other color and background. An empty value
                // leaves the label untouched.
                if (!TextUtils.isEmpty(percentChange)) {
                    if (Double.parseDouble(percentChange) > 0) {
                        contentHolder.tvChange.setText("+" + NumUtils.big(percentChange) + "%");
                        contentHolder.tvChange.setTextColor(Color.parseColor("#2EB392"));
                        contentHolder.tvChange.setBackgroundResource(R.drawable.wallet_down_shape);
                    } else {
                        contentHolder.tvChange.setText(NumUtils.big(percentChange) + "%");
                        contentHolder.tvChange.setTextColor(Color.parseColor("#D04E64"));
                        contentHolder.tvChange.setBackgroundResource(R.drawable.wallet_rise_shape);
                    }
                }
                if (isHideAssets) {
                    contentHolder.tvAmount.setText("****");
                    contentHolder.tvCnyAmount.setText("****");
                } else {
                    contentHolder.tvAmount.setText(NumUtils.big(balance));
                    contentHolder.tvCnyAmount.setText("≈$" + NumUtils.big(cnyBalance));
                }
                // When the row is tapped, the click handler reads balance, cnyBalance and logo
                // again from list at position - 1, while coinName is the value captured when the
                // row was bound.
                contentHolder.llContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(mContext, AssetsDetailActivity.class).putExtra("balance", list.get(position - 1).optString("balance"))
                                .putExtra("cnyBalance", list.get(position - 1).optString("cnyBalance")).putExtra("coinName", coinName).putExtra("coinLogo", list.get(position - 1).optString("logo")));
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            return list.size() + HEAD_COUNT + FOOT_COUNT;
        }

        /**
         * Stores the checkbox state in isHideAssets and redraws every item, so the header and the
         * rows switch between real amounts and "****" together.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {//被选中
                isHideAssets = true;
            } else {//没有选中
                isHideAssets = false;
            }
            adapter.notifyDataSetChanged();
        }


        private class FootHolder extends RecyclerView.ViewHolder {


            public FootHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * tvChange is looked up by the id tvPrice in the row layout.
         */
        private class ContentHolder extends RecyclerView.ViewHolder {
            private ImageView ivLogo;
            private TextView tvCoinName;
            private TextView tvName;
            private TextView tvAmount;
            private TextView tvCnyAmount;
            private final LinearLayout llContent;
            private final TextView tvChange;

            public ContentHolder(View itemView) {
                super(itemView);
                ivLogo = (ImageView) itemView.findViewById(R.id.ivLogo);
                tvCoinName = (TextView) itemView.findViewById(R.id.tvCoinName);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvAmount = (TextView) itemView.findViewById(R.id.tvAmount);
                tvCnyAmount = (TextView) itemView.findViewById(R.id.tvCnyAmount);
                llContent = (LinearLayout) itemView.findViewById(R.id.llContent);
                tvChange = (TextView) itemView.findViewById(R.id.tvPrice);
            }
        }

        /**
         * Apart from its own fields, this constructor assigns the activity fields tvCollectMoney,
         * tvTransfer, tvRecharge and tvWithdraw and sets their click handlers, so each new header
         * overwrites those fields.
         */
        private class HeadHolder extends RecyclerView.ViewHolder {
            private final TextView tvInTransaction;
            private final TextView tvCanUse;
            private CheckBox checkBoxTotal;
            private final TextView tvTotal;
            private final TextView tvPrice;


            public HeadHolder(View itemView) {
                super(itemView);
                checkBoxTotal = (CheckBox) itemView.findViewById(R.id.cbTotal);
                tvTotal = (TextView) itemView.findViewById(R.id.tvTotal);
                tvCollectMoney = (TextView) itemView.findViewById(R.id.tvCollectMoney);
                tvTransfer = (TextView) itemView.findViewById(R.id.tvTransfer);
                tvRecharge = (TextView) itemView.findViewById(R.id.tvRecharge);
                tvWithdraw = (TextView) itemView.findViewById(R.id.tvWithdraw);
                tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
                tvInTransaction = (TextView) itemView.findViewById(R.id.tvInTransaction);
                tvCanUse = (TextView) itemView.findViewById(R.id.tvCanUse);

                tvCollectMoney.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        intent = new Intent(mContext, CollectMoneyActivity.class);
                        // Collect always opens for "note", while recharge and withdraw below always
                        // use "USDT"; each passes an empty logo URL.
                        intent.putExtra("coinName", "note");
                        intent.putExtra("logoUrl", "");
                        startActivity(intent);
                    }
                });

                tvTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Transfer opens the single friend picker with comeFrom set to "WALLET".
                        intent = new Intent(mContext, SingleSelectFriendActivity.class);
                        intent.putExtra("comeFrom", "WALLET");
                        startActivity(intent);
                    }
                });

                tvRecharge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intent = new Intent(mContext, RechargeActivity.class);
                        intent.putExtra("coinName", "USDT");
                        intent.putExtra("logoUrl", "");
                        startActivity(intent);
                    }
                });

                tvWithdraw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        intent = new Intent(mContext, WithdrawActivity.class);
                        intent.putExtra("coinName", "USDT");
                        intent.putExtra("logoUrl", "");
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
