/*
 * Shows one side of an over-the-counter listing for the coin "LK" as a paged list and lets the
 * user place an order against a row. initView reads the "which" argument and starts two
 * independent requests: getLimitAmount fetches the min and max amounts drawn on every row, and
 * loadData fetches pages of 10 records into the list the adapter draws. Tapping a row's button
 * stores that row's ids, opens a bottom dialog and starts a 30-second countdown on mReckonHandler
 * that closes it. Confirming in the dialog asks for the pay password, then entryOrder posts the
 * order with the stored ids and the typed amount.
 */
package com.sk.weichat.ui.otc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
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

public class OtcFragment extends EasyFragment {

    /**
     * Set in inflateLayoutId, which runs before onActivityCreated, so the request callbacks and
     * the adapter can use it.
     */
    private Context mContext;
    /**
     * The adapter holds this same list object, so clearing or adding here and then calling
     * notifyDataSetChanged redraws the rows.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * One-based page index: reset to 1 on refresh or a retry tap, raised on load-more, and lowered
     * back when a load-more fails.
     */
    private int page = 1;
    /**
     * Seconds left in the dialog countdown; set to 30 when a dialog opens and again when the
     * countdown ends.
     */
    private int reckonTime = 30;
    /**
     * Taken from the arguments: 0 gives buy labels and list type "1", and any other value gives
     * sell labels and list type "0".
     */
    private int which;
    private TextView textTitleLoading, textError, textNullContext, tvCurrencyName, tvPrice, tvCoinName,
            tvMax, tvDealAmount, tvCancel, tvDeal, tvType;
    private LinearLayout linearIsLoading, linearLoadingError, linearNullContext, linearSucceed;
    private ProgressBar progressLoading;
    private NestedScrollView nestedScroll;
    /**
     * The recycler layout, inflated and attached only on the first successful list reply; until
     * then the list views and adapter do not exist.
     */
    private View inflate;
    private Dialog dialog;
    private EditText etAmount;
    /**
     * Records of the most recent page received; its length decides whether load-more asks for
     * another page.
     */
    private JSONArray jsonArray;
    protected RecyclerView recycleView;
    private MyRecyclerAdapter adapter;
    /**
     * Per-order limits from the settings request, shown on every row; null until that reply is
     * parsed.
     */
    private String minAmount,maxAmount;
    /**
     * Id and owner of the row whose button was tapped last; entryOrder sends both.
     */
    private String orderId;
    private String memberId;
    protected SmartRefreshLayout smartRefresh;
    protected View rootView;

    @Override
    protected int inflateLayoutId() {
        mContext = getContext();
        return R.layout.fragment_otc;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean inflateView) {

        initView();

    }

    private void initView() {
        which = getArguments().getInt("which");
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        // The two requests run in parallel; if the limits arrive after the rows, getLimitAmount
        // redraws the rows so they pick up the values.
        getLimitAmount();
        loadData();
    }

    private void getLimitAmount() {
        Map<String, String> params = new HashMap<>();
        //非空的默认参数
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        // The coin name "LK" is appended to the settings URL.
        HttpUtils.get().url(coreManager.getConfig().OTC_SETTING + "LK")
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        try {
                            JSONObject objData = new JSONObject(result.getData());
                            minAmount = objData.optString("minAmount");
                            maxAmount = objData.optString("maxAmount");
                            // The adapter is still null if this reply beats the first list page;
                            // rows bound later read the fields directly.
                            if (adapter != null) adapter.notifyDataSetChanged();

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
     * Fetches page "page" of 10 records. Page 1 replaces the rows and a later page adds to them.
     */
    private void loadData() {

        Map<String, String> params = new HashMap<>();
        //非空的默认参数
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("page", page + "");
        params.put("size", "10");
        params.put("sort", "false");
        // Note the list type is the reverse of the order type entryOrder sends for the same tab.
        if (which == 0) {
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }
        params.put("sortName", "");


        HttpUtils.get().url(coreManager.getConfig().OTC_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {

                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // Builds the list views once; later replies reuse them.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // Hides the empty-state view so rows from this reply can show.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }

                        // A reply for page 1 replaces what is shown rather than adding to it.
                        if (page == 1 && list.size() > 0) {
                            list.clear();
                        }

                        try {
                            JSONObject objData = new JSONObject(result.getData());
                            // optJSONArray returns null when "records" is missing, as in a refused
                            // reply; that counts as no records.
                            jsonArray = objData.optJSONArray("records");
                            if (jsonArray == null) jsonArray = new JSONArray();

                            if (jsonArray.length() > 0) {
                                //添加到集合
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    list.add(jsonArray.optJSONObject(i));
                                }
                                //刷新适配器
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                // An empty later page leaves the rows already shown.
                                if (list.size() == 0) {
                                    // Shows the empty state; tapping its text shows the loading
                                    // view and asks for page 1 again.
                                    nestedScroll.setVisibility(View.VISIBLE);
                                    linearNullContext.setVisibility(View.VISIBLE);
                                    //点击刷新
                                    textNullContext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            linearIsLoading.setVisibility(View.VISIBLE);
                                            nestedScroll.setVisibility(View.GONE);
                                            page = 1;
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
                        // A failed load-more keeps the rows shown and asks for the same page next
                        // time; a failed first load shows the error view, whose tap loads again.
                        if (page > 1) {
                            page--;
                            ToastUtil.showErrorNet(mContext);
                            return;
                        }
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });

    }

    private void addView(View inflate) {
        textNullContext = (TextView) inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) inflate.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) inflate.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) inflate.findViewById(R.id.smart_refresh);

        // Item size changes do not resize the recycler, so the layout does not need to be redone
        // for each change.
        recycleView.setHasFixedSize(true);

        setRecycleOtcBuy();
        // 设置item动画
        recycleView.setItemAnimator(new DefaultItemAnimator());
    }

    //初始化控件
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager listManager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(listManager);
        // Created only once, wrapping the shared list.
        if (adapter == null){
            adapter = new MyRecyclerAdapter(list);
            recycleView.setAdapter(adapter);
        }
        //下拉刷新，上拉加载
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //下拉刷新
                page = 1;
                // Clears the rows at once so old data disappears while the new page 1 is
                // requested.
                if (list.size() > 0 ){
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                loadData();
                // The refresh indicator closes as soon as the request is sent; the reply fills the
                // list later.
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                //判断是否还有下一页有就上拉加载
                if (jsonArray.length() >= 10){
                    page++;
                    loadData();
                    refreshLayout.finishLoadMore();
                }else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    private void initDialog() {
        // createDialog assigns the field itself, shows the dialog and returns it.
        dialog = createDialog();
    }


    private Dialog createDialog() {
        View popupView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_otc_transaction_layout, null, false);
        // Must run before setDialog, which uses tvDeal found here.
        initDialogView(popupView);

        // 1.初始化 dialog
        dialog = new Dialog(getContext(), R.style.BuyDialog);
        // 2.允许取消
        dialog.setCancelable(true);
        // 3.设置内容
        dialog.setContentView(popupView);
        // 4.设置底部显示
        Window window = dialog.getWindow();
        // Width set to match the screen, and gravity set to bottom below, so the dialog sits as a
        // full-width bottom panel.
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度铺满屏幕
        window.setAttributes(wlp);
        window.setGravity(Gravity.BOTTOM);
        setDialog();
        dialog.show();
        return dialog;
    }

    /**
     * Only the deal button gets a listener here; a finished password entry leads to entryOrder.
     */
    private void setDialog() {
        tvDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount is refused with a toast; any other text is sent as typed, with
                // no check against the limits.
                if (TextUtils.isEmpty(etAmount.getText().toString())) {
                    ToastUtil.showToast(mContext, "请输入数量");
                } else {
                    PayPasswordVerifyDialog payPasswordVerifyDialog = new PayPasswordVerifyDialog(mContext);
                    payPasswordVerifyDialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                        @Override
                        public void onInputFinish(String password) {
                            entryOrder(password);
                        }
                    });
                    payPasswordVerifyDialog.show();
                }
            }
        });

    }

    private void entryOrder(String password) {

        Map<String, String> params = new HashMap<>();
        //非空的默认参数
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("coinName", "LK");
        params.put("amount", etAmount.getText().toString());
        params.put("price", "");
        // Tab 0 sends order type "0" and other tabs "1", the reverse of the list request.
        if (which == 0) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }
        params.put("orderId", orderId);
        params.put("dealMemberId", memberId);

        HttpUtils.post().url(coreManager.getConfig().OTC_ENTRYORDER)
                .params(params)
                .addSecret(password)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // Result code 1 closes the dialog; any other code shows the server message
                        // and leaves the dialog open for another try.
                        if (result.getResultCode() == 1){
                            ToastUtil.showToast(mContext, "成功");
                            dialog.dismiss();
                        }else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure closes the dialog and says so.
                        dialog.dismiss();
                        ToastUtil.showErrorNet(mContext);

                    }
                });
    }



    private void initDialogView(View popupView) {
        tvCurrencyName = (TextView) popupView.findViewById(R.id.tvCurrencyName);
        tvPrice = (TextView) popupView.findViewById(R.id.tvPrice);
        etAmount = (EditText) popupView.findViewById(R.id.etAmount);
        tvCoinName = (TextView) popupView.findViewById(R.id.tvCoinName);
        tvMax = (TextView) popupView.findViewById(R.id.tvMax);
        tvDealAmount = (TextView) popupView.findViewById(R.id.tvDealAmount);
        tvCancel = (TextView) popupView.findViewById(R.id.tvCancel);
        tvDeal = (TextView) popupView.findViewById(R.id.tvDeal);
        tvType = (TextView) popupView.findViewById(R.id.tvType);

        if (which == 0) {
            tvCurrencyName.setText("购买LK");
            tvType.setText("按数量购买");
        } else {
            tvCurrencyName.setText("出售LK");
            tvType.setText("按数量出售");
        }

    }

    /**
     * An instance method, so callers build a throwaway fragment to call it; the returned fragment
     * carries "which" in its arguments.
     */
    public OtcFragment newInstance(int i) {
        Bundle args = new Bundle();
        args.putInt("which", i);
        OtcFragment fragment = new OtcFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        private List<JSONObject> mList = new ArrayList<>();

        //构造器
        public MyRecyclerAdapter(List<JSONObject> mList) {
            // Keeps the fragment's own list object, not a copy, so the fragment's changes show
            // after a notify.
            this.mList = mList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_otc_layout,viewGroup,false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {

            JSONObject jsonObject = mList.get(i);
            String coinName = jsonObject.optString("coinName");
            mainViewHolder.tvNickName.setText(jsonObject.optString("nickname"));
            String nickname = jsonObject.optString("nickname");
            // First character of the nickname, or blank when it is empty.
            mainViewHolder.tvNickFirst.setText(nickname.isEmpty() ? "" : nickname.substring(0,1));
            mainViewHolder.tvPrice.setText(jsonObject.optString("price") + "USDT");
            mainViewHolder.tvCount.setText("数量 " + NumUtils.big(jsonObject.optString("amount")) + coinName);
            // The same limits are shown on every row, read from the fragment's fields at bind
            // time.
            mainViewHolder.tvLimitCount.setText(NumUtils.big(minAmount) + "-" + NumUtils.big(maxAmount));
            if (which == 0 ){
                mainViewHolder.tvSellOrBuy.setText("买入");
            }else {
                mainViewHolder.tvSellOrBuy.setText("卖出");
            }

            // Each bind sets a new listener that captures this row's JSON, so a recycled view
            // always acts on the row it now shows.
            mainViewHolder.tvSellOrBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    memberId = jsonObject.optString("memberId");
                    orderId = jsonObject.optString("id");
                    OtcFragment.this.initDialog();
                    // 停止上一次的倒计时，重新开始
                    mReckonHandler.removeCallbacksAndMessages(null);
                    reckonTime = 30;
                    mReckonHandler.sendEmptyMessage(0);
                }
            });

        }

        @Override
        public int getItemCount() {
            // No rows when the list is null.
            return mList == null ? 0 : mList.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private TextView tvNickFirst,tvNickName,tvPrice,tvCount,
                    tvLimitCount;
            private ImageView ivPayType;
            private TextView tvSellOrBuy;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvNickFirst = (TextView) itemView.findViewById(R.id.tvNickFirst);
                tvNickName = (TextView) itemView.findViewById(R.id.tvNickName);
                tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
                tvCount = (TextView) itemView.findViewById(R.id.tvCount);
                tvLimitCount = (TextView) itemView.findViewById(R.id.tvLimitCount);
                ivPayType = (ImageView) itemView.findViewById(R.id.ivPayType);
                tvSellOrBuy = (TextView) itemView.findViewById(R.id.tvSellOrBuy);
            }
        }
    }

    /**
     * Message 0 shows the time left, lowers it and schedules itself one second later; once the
     * time drops below 0, message 2 resets the count and closes the dialog. Starting at 30 it
     * shows 30 down to 0, then closes the dialog about 30 seconds after opening.
     */
    private Handler mReckonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // tvCancel belongs to the dialog built most recently.
                tvCancel.setText("(" + reckonTime + " S)自动取消");
                reckonTime--;
                if (reckonTime < 0) {
                    mReckonHandler.sendEmptyMessage(2);
                } else {
                    mReckonHandler.sendEmptyMessageDelayed(0, 1 * 1000);
                }
            } else if (msg.what == 2) {
                tvCancel.setText("取消");
                tvCancel.setEnabled(true);
                reckonTime = 30;
                dialog.dismiss();
            }
        }
    };

}
