/*
 * Builds a loan request (借条) to a chat friend and hands it back to the calling screen. On create
 * it shows the friend's round avatar and name, then fetches the loanable coin list. The first coin
 * becomes the selection, which starts fetches of that coin's wallet balance and its amount and
 * daily-rate limits. Tapping the coin label opens a bottom sheet of coins, and picking one repeats
 * those fetches. Confirm checks the inputs against the fetched limits, asks for the pay password,
 * and returns the fields with result code 15. The coin list, selected coin and limits are fields
 * written by network callbacks and read by validation and the adapter.
 */
package com.sk.weichat.ui.mine.chatBottom;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ClearEditText;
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

/**
 * Serves as the click listener for the coin label, the confirm button and the days row; onClick
 * decides what each one does.
 */
public class BorrowFromOtherActivity extends BaseActivity implements View.OnClickListener {
    private EditText etRate;
    private EditText etReason;
    private EditText etRewardAmount;
    private ClearEditText etAmount;
    private Dialog dialog;
    private View inflate;
    private MyRecycleAdapter myRecycleAdapter;
    private TextView tvConfirm;
    private CheckBox switchCast;
    private TextView tvTitle;
    private LinearLayout llSelectDays;
    private ImageView ivAvatar;
    private TextView tvNickName, tvCoinName;
    private TextView tvDays;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_borrow_money);
        initVIew();
    }

    /**
     * Reads the "friendNickName" and "userId" extras. userId is used only to build the avatar URL,
     * and the nickname only for the heading text.
     */
    private void initVIew() {
        String name = getIntent().getStringExtra("friendNickName");
        String userId = getIntent().getStringExtra("userId");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("借条");
        llSelectDays = findViewById(R.id.llSelectDays);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvNickName = findViewById(R.id.tvNickName);
        etAmount = findViewById(R.id.etAmount);
        tvCoinName = findViewById(R.id.tvCoinName);
        tvDays = findViewById(R.id.tvDays);
        etRate = findViewById(R.id.etRate);
        etReason = findViewById(R.id.etReason);
        switchCast = findViewById(R.id.switchCast);
        etRewardAmount = findViewById(R.id.etRewardAmount);
        tvConfirm = findViewById(R.id.tvConfirm);

        tvCoinName.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        llSelectDays.setOnClickListener(this);
        String url = AvatarHelper.getAvatarUrl(userId, false);
        // Glide decodes the avatar as a center-cropped bitmap. Overriding setResource wraps it in
        // a circular RoundedBitmapDrawable, so the avatar is drawn round instead of square.
        Glide.with(mContext).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivAvatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                ivAvatar.setImageDrawable(circularBitmapDrawable);
            }
        });

        tvNickName.setText("向" + name + "借款");
        getCoinList();
    }

    /**
     * Raw server name of the selected coin. It is appended to the balance and limit URLs and sent
     * back in the result, so it must be set before getBalance or getData runs.
     */
    private String coinName = "";
    /**
     * Coin objects in server order. The adapter indexes into this list by position, so it must not
     * be replaced while the sheet is open.
     */
    private List<JSONObject> list = new ArrayList<>();

    /**
     * GETs the coin list with the access token and parses the data string as a JSON array. If the
     * data is null, the method returns and leaves the previous list and selection in place.
     * Network errors are ignored.
     */
    private void getCoinList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().LOAN_COIN_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        // Clearing before refilling keeps a repeated call from appending a second
                        // copy of every coin.
                        if (list != null) {
                            list.clear();
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(result.getData());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(jsonArray.optJSONObject(i));
                            }
                            // An empty array selects nothing, so no limit request is made and the
                            // limits keep their default of 0.
                            if (jsonArray.length() > 0) {
                                tvCoinName.setText(jsonArray.optJSONObject(0).optString("name"));
                                // The first coin in the server list becomes the default selection;
                                // its limits are fetched here, a picked coin's on the pick.
                                coinName = jsonArray.optJSONObject(0).optString("name");
                                getBalance(coinName);
                                getData();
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
     * The coin name is appended directly to the WALLET_INFO path. The reply's "balance" field is
     * stored as a string. Parse failures and network errors leave the previous value.
     */
    private void getBalance(String coinName) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + coinName)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData() + result.getResultCode());
                        if (result.getData() == null) {
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(result.getData());
                            balance = json.optString("balance");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    private String balance;
    /**
     * The limits start at 0 until getData answers. optDouble gives NaN for a missing key, and any
     * comparison with NaN is false, so sendBorrow would not enforce that bound.
     */
    private double dnMinInterest;
    private double dnMaxInterest;
    private double dnMinPrice;
    private double dnMaxPrice;
    /**
     * Fetches the amount and rate bounds for the current coinName and writes them into the input
     * hints. For example, if dnMinMoney is 100 and dnMaxMoney is 5000, the amount hint reads
     * "100.0-5000.0", because doubles print with ".0".
     */
    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().BORROW_ENTER_LIMIT + coinName)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            dnMaxInterest = jsonObject.optDouble("dnMaxCharge");
                            dnMinInterest = jsonObject.optDouble("dnMinCharge");
                            dnMinPrice = jsonObject.optDouble("dnMinMoney");
                            dnMaxPrice = jsonObject.optDouble("dnMaxMoney");
                            etAmount.setHint(dnMinPrice + "-" + dnMaxPrice);
                            etRate.setHint(dnMinInterest + "% -" + dnMaxInterest + "%");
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
     * Only the coin label and the confirm button have cases. Clicks on any other registered view
     * fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCoinName:
                initSelectDialog();
                break;
            case R.id.tvConfirm://提交借款
                sendBorrow();
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and stops. The amount is
     * not trimmed, but the rate and reason are. A lone "." is caught before parseDouble, which
     * would throw on it. Example with limits 100–5000 and rate 0.1–2: an amount of "50" shows
     * "最小金额为100.0", while "200" at rate "3" shows "最大利率为2.0". The reason may be empty.
     */
    private void sendBorrow() {
        String finalMoney = etAmount.getText().toString();
        String rate = etRate.getText().toString().trim();
        String finalWords = etReason.getText().toString().trim();
        if (TextUtils.isEmpty(finalMoney)) {
            ToastUtil.showToast(mContext, "请输入金额");
        } else if (".".equals(finalMoney)) {
            ToastUtil.showToast(mContext, "请输入正确的金额");
        } else if (Double.parseDouble(finalMoney) < dnMinPrice) {
            ToastUtil.showToast(mContext, "最小金额为" + dnMinPrice);
        } else if (Double.parseDouble(finalMoney) > dnMaxPrice) {
            ToastUtil.showToast(mContext, "最大金额为" + dnMaxPrice);
        } else if (TextUtils.isEmpty(rate)) {
            ToastUtil.showToast(mContext, "请输入利率");
        } else if (".".equals(rate)) {
            ToastUtil.showToast(mContext, "请输入正确的利率");
        } else if (Double.parseDouble(rate) < dnMinInterest) {
            ToastUtil.showToast(mContext, "最小利率为" + dnMinInterest);
        } else if (Double.parseDouble(rate) > dnMaxInterest) {
            ToastUtil.showToast(mContext, "最大利率为" + dnMaxInterest);
        } else {
            // The bundle and intent are created here but filled only inside the listener, so
            // nothing is returned unless a password is entered.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(this, ChatActivity.class);
            PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(BorrowFromOtherActivity.this);
            dialog.setAction("借条");
            // The dialog shows the amount joined to the raw coin name, for example "200CG", not
            // the "LKS" label used in the list.
            dialog.setMoney(finalMoney + coinName);
            dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                @Override
                public void onInputFinish(String result) {
                    bundle.putString("money", finalMoney);
                    bundle.putString("reason", finalWords);
                    // The period is always sent as "3", whatever the days row shows.
                    bundle.putString("period", "3");
                    bundle.putString("dayRate", rate);
                    bundle.putString("payPassword", result);
                    // The checkbox decides the "isAutoDeduction" value: "1" if checked, "0" if
                    // not.
                    if (switchCast.isChecked()) {
                        bundle.putString("isAutoDeduction", "1");
                    } else {
                        bundle.putString("isAutoDeduction", "0");
                    }
                    bundle.putString("coinName", coinName);
                    intent.putExtras(bundle);
                    // Result code 15 plus these extras is how the caller receives the request.
                    // finish() then returns control to it.
                    setResult(15, intent);
                    finish();
                }
            });
            dialog.show();
        }
    }

    /**
     * Each tap builds a new dialog and adapter. The dialog field holds the latest one, which the
     * row click dismisses.
     */
    private void initSelectDialog() {
        dialog = createDialog();
    }

    /**
     * Inflates the coin sheet, stretches its window to full width, and anchors it to the bottom.
     * It shows the dialog before returning it, so the caller does not need to call show().
     */
    private Dialog createDialog() {
        inflate = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_common_type_layout, null, false);
        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        initDialogView(inflate);
        // 自选dialog
        dialog.show();
        return dialog;
    }

    /**
     * Binds a new adapter over the shared list. The list is read live, so the rows reflect
     * whatever getCoinList last stored.
     */
    private void initDialogView(View inflate) {
        RecyclerView recycleView = inflate.findViewById(R.id.recyclerView);
        recycleView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        myRecycleAdapter = new MyRecycleAdapter();
        recycleView.setAdapter(myRecycleAdapter);
    }

    /**
     * Adapter for the coin rows. Each row binds one entry of list, and a tap on a row makes that
     * coin the selection.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {
        @Override
        public @NonNull
        MyRecycleAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_coin_layout, parent, false);
            return new MyRecycleAdapter.MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyRecycleAdapter.MyHolder holder, int position) {
            // Each row shows the coin's logo URL and falls back to the app logo if loading fails.
            JSONObject jsonObject = list.get(position);
            String name = jsonObject.optString("name");
            String logo = jsonObject.optString("logo");
            Glide.with(mContext)
                    .load(logo)
                    .error(R.mipmap.pic_app_logo)
                    .into(holder.imageSelect);
            // the coin "CG" is displayed as "LKS"
            if (name.equals("CG")) {
                holder.tvContent.setText("LKS");
            } else {
                holder.tvContent.setText(name);
            }
        }

        @Override
        public int getItemCount() {
            // The null guard means an absent list yields an empty sheet instead of a crash.
            return list == null ? 0 : list.size();
        }

        /**
         * Holds one row's name label and logo. Its click handler reads the coin at the row's
         * current layout position.
         */
        class MyHolder extends RecyclerView.ViewHolder {
            protected View rootView;
            private final TextView tvContent;
            private final ImageView imageSelect;

            public MyHolder(View paramView) {
                super(paramView);
                tvContent = paramView.findViewById(R.id.tvCoinName);
                imageSelect = paramView.findViewById(R.id.ivLogo);
                // The label is set from the raw name, so picking the row shown as "LKS" puts "CG"
                // on tvCoinName.
                paramView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tvCoinName.setText(list.get(getLayoutPosition()).optString("name"));
                        coinName = list.get(getLayoutPosition()).optString("name");
                        // Choosing a coin refreshes its balance and its amount and rate limits.
                        getBalance(coinName);
                        getData();
                        // Dismisses the field dialog, which is the sheet most recently opened by
                        // initSelectDialog.
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
