/*
 * Lets the user withdraw a chosen coin to an external address. It reads the starting coin and logo
 * from the launching intent, then fetches balance and transfer rate into fields that the "all"
 * button, the confirm checks and the withdraw request read later. Picking another coin arrives as
 * an event, which resets the amount and fetches the balance again. The address is typed, filled
 * from a scanner result or picked from an address list. Confirm checks address, amount and
 * balance, then asks for the pay password before posting the withdrawal with the password passed
 * as the secret.
 */
package com.sk.weichat.ui.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qrcode.ScannerActivity;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EventBusActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.RepeatClick;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CurrencyListDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawActivity extends EventBusActivity implements View.OnClickListener {

    private Intent intent;
    /**
     * Request code for the scanner, matched in onActivityResult to put the scanned text into the
     * address field.
     */
    private int SCANCODE = 2;
    /**
     * Request code for the saved address list, whose result carries the address under the
     * "address" extra.
     */
    private int ADDRESS_CODE = 3;

    private ImageView ivLogo;
    private TextView tvSelectCurrency;
    private TextView tvCurrencyName;
    private TextView tvLineType;
    private LinearLayout llLineType;
    private EditText etAddress;
    private ImageView ivSaosao;
    private ImageView ivAddress;
    private TextView tvCoinUnit;
    private EditText etAmount;
    private TextView tvAll;
    private TextView tvBalance;
    private TextView tvRate;
    private TextView tvTotal;
    private TextView tvConfirm;
    private TextView tvErc;
    private TextView tvOnmi;

    /**
     * balance and transferRate stay null until the first wallet info response arrives. coinName is
     * the coin that every request uses.
     */
    private String coinName, logoUrl, balance, transferRate;
    /**
     * Changed only by the two chain buttons, and sent with the withdraw request only when the coin
     * is USDT.
     */
    private String type = "1";//代表erc20 ,2 onmi

    /**
     * Info dialog that is built and shown once when the screen is created. Its two buttons only
     * dismiss it.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        initView();

    }

    /**
     * Every view is looked up by id here, so this must run after setContentView. The coin name is
     * read from the intent first because the chain row, the labels and the balance request all
     * depend on it.
     */
    private void initView() {
        if (null != getIntent()) {
            coinName = getIntent().getStringExtra("coinName");
            logoUrl = getIntent().getStringExtra("logoUrl");
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("提现");

        ImageView ivRight = (ImageView) findViewById(R.id.iv_title_right);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.pic_wallet_record);
        ivRight.setOnClickListener(this);

        ivLogo = findViewById(R.id.ivLogo);
        tvSelectCurrency = findViewById(R.id.tvSelectCurrency);
        tvCurrencyName = findViewById(R.id.tvCurrencyName);
        tvLineType = findViewById(R.id.tvLineTYpe);
        llLineType = findViewById(R.id.llLineType);
        etAddress = findViewById(R.id.etAddress);
        ivSaosao = findViewById(R.id.ivSaosao);
        ivAddress = findViewById(R.id.ivAddress);
        etAmount = findViewById(R.id.etAmount);
        tvCoinUnit = findViewById(R.id.tvCoinUnit);
        tvErc = findViewById(R.id.tvErc);
        tvOnmi = findViewById(R.id.tvOnmi);
        tvAll = findViewById(R.id.tvAll);
        tvRate = findViewById(R.id.tvRate);
        tvTotal = findViewById(R.id.tvTotal);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvBalance = findViewById(R.id.tvBalance);
        tvErc = findViewById(R.id.tvErc);
        tvOnmi = findViewById(R.id.tvOnmi);

        tvErc.setOnClickListener(this);
        tvOnmi.setOnClickListener(this);
        tvSelectCurrency.setOnClickListener(this);
        ivSaosao.setOnClickListener(this);
        ivAddress.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        if ("USDT".equals(coinName)) {//只有USDT的类型需要选择链
            llLineType.setVisibility(View.VISIBLE);
        } else {
            llLineType.setVisibility(View.GONE);
        }

        tvCurrencyName.setText(coinName);
        tvCoinUnit.setText(coinName);

        // Falls back to the bundled icon when the intent passes no logo URL.
        if (TextUtils.isEmpty(logoUrl)) {
            ivLogo.setImageResource(R.drawable.pic_usdt);//默认是USDT
        } else {
            Glide.with(mContext).load(logoUrl).into(ivLogo);
        }


        // The request goes out at once. Until it answers, balance is null, so confirm reports
        // insufficient balance.
        getBalance(this.coinName);

        setListener();

        // createDialog also shows the dialog, so it appears every time this screen is created.
        initDialog();

    }

    private void initDialog() {
        dialog = createDialog();
    }


    /**
     * Inflates the layout, wires its buttons, stretches the window to full width and centres it,
     * then shows it. It assigns the field itself, so initDialog stores the same instance again.
     */
    private Dialog createDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_withdraw_layout,
                null, false);
        initDialogView(view);
        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true); // 设置是否可以通过点击Back键取消
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
        dialog.show();

        return dialog;
    }

    /**
     * Both handlers dismiss through the dialog field, which createDialog sets before the dialog is
     * shown and can be clicked.
     */
    private void initDialogView(View view) {
        view.findViewById(R.id.tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tvUpgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
    }


    private void setListener() {

        // Mirrors the amount into the total label with the coin suffix. For example, "12.5" with
        // USDT gives "12.5USDT", and empty text gives "0USDT".
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = etAmount.getText().toString();
                if (!TextUtils.isEmpty(amount)) {
                    // A lone decimal point leaves the total label unchanged instead of showing "."
                    // as an amount.
                    if (".".equals(amount)){
                        return;
                    }
                    tvTotal.setText(amount + coinName);
                } else {
                    tvTotal.setText("0" + coinName);
                }
            }
        });


    }


    /**
     * Fetches wallet info for the coin name appended to the URL. It stores balance and
     * transferRate from the JSON body and shows them as the available amount and a percentage.
     * Null data, JSON errors and network errors leave the earlier values and labels unchanged.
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
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            // optString yields an empty string when the key is missing, and
                            // confirm then treats that empty balance as insufficient.
                            balance = jsonObject.optString("balance");
                            String address = jsonObject.optString("address");
                            transferRate = jsonObject.optString("transferRate");

                            // The parameter shadows the field, so the labels use the coin name
                            // passed to this call.
                            tvBalance.setText("可用"+ balance + coinName);
                            tvRate.setText(transferRate + "%");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    @Override
    public void onEventMainThread(WalletConstans walletConstans) {
        super.onEventMainThread(walletConstans);

        if (walletConstans.getTag().equals("wallet_item_click")) {
            coinName = walletConstans.getCoinName();
            logoUrl = walletConstans.getLogoUrl();
            tvCurrencyName.setText(coinName);
            tvCoinUnit.setText(coinName);
            //清空上次的数据
            etAmount.setText("");
            tvTotal.setText("0" + coinName);
            Glide.with(mContext).load(logoUrl).into(ivLogo);

            if ("USDT".equals(coinName)) {
                tvLineType.setVisibility(View.VISIBLE);
                llLineType.setVisibility(View.VISIBLE);
            } else if ("CG".equals(coinName)) {
                // The labels set above still read CG, but from here the balance request and any
                // later withdraw request use LKX.
                coinName = "LKX";//CG 按 LKX 处理
                tvLineType.setVisibility(View.GONE);
                llLineType.setVisibility(View.GONE);
            } else {
                tvLineType.setVisibility(View.GONE);
                llLineType.setVisibility(View.GONE);
            }

            getBalance(coinName);

        }

    }


    /**
     * Highlights the first view as the chosen chain and resets the second. Callers pass the tapped
     * button first.
     */
    private void updateText(TextView tvSelect, TextView tvUnSelect) {
        tvSelect.setTextColor(Color.parseColor("#FF1676FF"));
        tvSelect.setBackgroundResource(R.drawable.chain_select_shape);

        tvUnSelect.setTextColor(Color.parseColor("#2B3346"));
        tvUnSelect.setBackgroundResource(R.drawable.chain_unselect_shape);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right://提现记录
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(WithdrawActivity.this, WithdrawRecordActivity.class);
                    intent.putExtra("TAG", "WITHDRAW");
                    startActivity(intent);
                }
                break;
            case R.id.tvAll:
                // Copies the last fetched balance into the amount so the whole balance is
                // withdrawn. The text watcher then updates the total.
                etAmount.setText(balance);
                break;
            case R.id.tvErc:
                updateText(tvErc,tvOnmi);
                type = "1";
                break;
            case R.id.tvOnmi:
                updateText(tvOnmi,tvErc);
                type = "2";
                break;

            case R.id.tvConfirm:

                // The checks run in order: address, then amount, then balance. The first one that
                // fails shows a toast and stops.
                if (!RepeatClick.isFastDoubleClick()) {
                    String lineAddress = etAddress.getText().toString();
                    String amount = etAmount.getText().toString();

                    if (TextUtils.isEmpty(lineAddress)) {
                        ToastUtil.showToast(mContext, "钱包地址不能为空");
                        return;
                    }

                    if (TextUtils.isEmpty(amount) || ".".equals(amount)) {
                        ToastUtil.showToast(mContext, "数量不能为空");
                        return;
                    }

                    // 余额未取到时按余额不足处理
                    if (TextUtils.isEmpty(balance) || Double.parseDouble(amount) > Double.parseDouble(balance)) {
                        // For example, balance "100" with amount "150" compares 150.0 > 100.0 and
                        // stops here, while amount "100" passes.
                        ToastUtil.showToast(mContext, "余额不足");
                        return;
                    }


                    // This local dialog shadows the info dialog field. The address and amount are
                    // read at click time, so editing the fields while the password dialog is open
                    // does not change this request.
                    PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(WithdrawActivity.this);
                    // Shown in the password dialog as the sum being withdrawn, for example
                    // "12.5USDT".
                    String money = amount +coinName;

                    dialog.setMoney(money);
                    dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                        @Override
                        public void onInputFinish(String password) {
                            withdraw(password, lineAddress, amount);
                        }
                    });
                    dialog.show();
                }

                break;
            case R.id.tvSelectCurrency:
                if (!RepeatClick.isFastDoubleClick()) {
                    // The chosen coin comes back as a wallet_item_click event, which
                    // onEventMainThread handles.
                    CurrencyListDialog.createLoadingDialog(WithdrawActivity.this);
                }
                break;
            case R.id.ivSaosao:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(WithdrawActivity.this, ScannerActivity.class);
                    // The scanned text is delivered to onActivityResult under SCANCODE.
                    startActivityForResult(intent, SCANCODE);
                }
                break;
            case R.id.ivAddress:

                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(WithdrawActivity.this, AddressListActivity.class);
                    startActivityForResult(intent, ADDRESS_CODE);
                }
                break;

        }
    }

    /**
     * Posts the withdrawal using the current coinName, type and transferRate fields. The pay
     * password goes through addSecret, not the plain parameters.
     */
    private void withdraw(String passwd, String address, String totalAmount) {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("address", address);
        params.put("totalAmount", totalAmount);//实际交易金额
        params.put("coinName", coinName);
        // The chain type only applies to USDT, so requests for other coins leave it out.
        if ("USDT".equals(coinName)) {
            params.put("type", type);
        }

        // The transfer rate from the last balance response is sent as the fee.
        params.put("fee", transferRate);

        HttpUtils.post().url(coreManager.getConfig().WALLET_WITHDRAW)
                .params(params)
                .addSecret(passwd)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());

                        // A result code of 1 is treated as success; any other code shows the
                        // server's message. A network error shows the network toast.
                        if (result.getResultCode() == 1) {
                            // The input fields are not cleared after success, so the same values
                            // stay on screen.
                            ToastUtil.showToast(mContext, "提现成功");
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(mContext);
                    }
                });

    }

    /**
     * Results that are not RESULT_OK are ignored. The scanner puts its text under "result_content"
     * in the extras, and the address list puts the address under "address".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCANCODE && resultCode == Activity.RESULT_OK) {
            // Returns early when the result has no extras, so the bundle is never read from null.
            if (data == null || data.getExtras() == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result_content");
            Log.e("zq", "二维码扫描结果：" + scanResult);
            // A result without "result_content" leaves the current address untouched.
            if (scanResult == null) {
                return;
            }
            etAddress.setText(scanResult);

        } else if(requestCode == ADDRESS_CODE && resultCode == Activity.RESULT_OK){
            // The address list result overwrites whatever address was typed or scanned before.
            if (data != null && data.getExtras() != null) {
                String address = data.getStringExtra("address");
                etAddress.setText(address);
            }
        }
    }

}
