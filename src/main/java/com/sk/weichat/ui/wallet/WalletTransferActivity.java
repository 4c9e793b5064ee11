/*
 * Runs a coin exchange screen. It takes the source and target coin names from the launching
 * intent, loads the source coin's balance and rate from the wallet service, and lets the user post
 * an exchange after a pay-password check. getBalance fills the shared balance field, and the
 * select-all and transfer checks read that field later, so those checks depend on that request
 * having answered. A bottom dialog built by createDialog can switch the shown source coin between
 * "notec" and "USDT" and reload balance and rate. The header's right icon opens the transfer
 * record list, and onClickToruler opens the fee rules.
 */
package com.sk.weichat.ui.wallet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.NumUtils;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletTransferActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox checkBoxTransfer;
    private TextView tvTransferFrom, tvTransferTo, tvSelectAll, tvBalance,
            tvTransfer, tvRate, tvCurrencyName, tvSelectCoin;
    private LinearLayout llLkx, llusdt;
    private EditText etNumber;
    private EditText etRemark;
    /**
     * coinName is the source coin from the intent. It picks the exchange endpoint in transfer and
     * is appended to the amount shown in the password dialog.
     */
    private String fee, coinName,exchangeCoinName;
    /**
     * Balance text from the last getBalance reply. It stays null until one arrives, and the
     * transfer check compares it as a double.
     */
    private String balance;
    /**
     * Bottom coin picker. createDialog assigns it before its row listeners can run, and those
     * listeners dismiss it.
     */
    private Dialog dialog;
    private String type = "";
    /**
     * Endpoint chosen anew on each transfer call.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transfer);
        initView();
    }

    /**
     * Reads both coin names from the intent, binds the views and click handlers, then starts the
     * balance request for the source coin.
     */
    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coinName = getIntent().getStringExtra("coinName");
        exchangeCoinName=getIntent().getStringExtra("exchangeCoinName");
        ((TextView)findViewById(R.id.tv_title_center)).setText("闪兑");
        ImageView iv_title_right=findViewById(R.id.iv_title_right);
        iv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setImageResource(R.drawable.pic_wallet_record);
        tvTransferFrom = findViewById(R.id.tvTransferFrom);
        tvTransferTo = findViewById(R.id.tvTransferTo);
        checkBoxTransfer = findViewById(R.id.checkBoxTransfer);
        etNumber = findViewById(R.id.etNumber);
        tvSelectAll = findViewById(R.id.tvSelectAll);
        tvBalance = findViewById(R.id.tvBalance);
        tvTransfer = findViewById(R.id.tvTransfer);
        tvRate = findViewById(R.id.tvRate);
        etRemark = findViewById(R.id.etRemark);
        tvTransferFrom.setText(coinName);
        tvTransferTo.setText(exchangeCoinName);
        iv_title_right.setOnClickListener(this);
        tvTransferTo.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvTransfer.setOnClickListener(this);

        tvTransferFrom.setText(coinName);
        getBalance(coinName);

    }

    /**
     * Fetches the wallet record for one coin by appending its name to the wallet-info URL. It
     * fills balance and the rate label. Until this answers, balance stays null, so the select-all
     * fills 0 and the transfer check reports an insufficient balance.
     */
    private void getBalance(String coinName) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The parameter shadows the coinName field, so the name passed in decides both the record
        // fetched and the coin shown in the balance label.
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + coinName)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // A reply without data leaves balance and the labels as they were.
                        if (result.getData() == null) {
                            return;
                        }
                        try {
                            JSONObject jObject = new JSONObject(result.getData());
                            jObject.optString("address");
                            // balance keeps the raw string. An absent key gives an empty string,
                            // which select-all and transfer treat like a missing balance.
                            balance = jObject.optString("balance");
                            String xToLRate = jObject.optString("xToLRate");
                            String lToURate = jObject.optString("lToURate");
                           // The rate shown depends on the coin: "note" uses lToURate and every
                           // other coin uses xToLRate. A missing key shows as just "%", because
                           // optString returns an empty string.
                           if(coinName.equals("note")){
                               tvRate.setText(lToURate+"%");
                           }else{
                               tvRate.setText(xToLRate+"%");
                           }
                            tvBalance.setText("可用:" + balance + coinName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Network failures are ignored, leaving balance and labels unchanged.
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                startActivity(new Intent(mContext,TransferRecoedActivity.class).putExtra("TAG","TRANSFER"));
                break;
            case R.id.tvSelectAll:
                // An empty balance or exactly "0.0" fills 0. Other zero forms such as "0.00" take
                // the parse path and also fill 0.
                if (TextUtils.isEmpty(balance) || "0.0".equals(balance)) {
                    etNumber.setText("0");
                } else {
                    // The cast truncates toward zero, for example "12.75" fills "12".
                    etNumber.setText((int) Double.parseDouble(balance) + "");
                }
                break;
            case R.id.tvTransfer:
                final String amount = etNumber.getText().toString();
                // An empty field or a lone "." counts as no amount.
                if (TextUtils.isEmpty(amount) || ".".equals(amount)) {
                    ToastUtil.showToast(mContext, "数量不能为空");
                    break;
                }
                // Only the exact text "0" is rejected here. Forms such as "0.0" go on to the
                // balance check.
                if (!(TextUtils.isEmpty(amount)) && "0".equals(amount)) {
                    ToastUtil.showToast(mContext, "数量不能为0");
                    break;
                }
                //判断余额是否充足
                if (TextUtils.isEmpty(balance) || Double.parseDouble(amount) > Double.parseDouble(balance)) {
                    ToastUtil.showToast(mContext, "余额不足");
                    break;
                }
                // The dialog shows the amount with the coin name appended, e.g. "10notec". Only
                // when the password input finishes does it call transfer, with the amount captured
                // above.
                final PayPasswordVerifyDialog mPayPasswordVerifyDialog = new PayPasswordVerifyDialog(this);

                mPayPasswordVerifyDialog.setAction("转账");
                mPayPasswordVerifyDialog.setMoney(amount+coinName);
                mPayPasswordVerifyDialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                    @Override
                    public void onInputFinish(String payPassword) {
                        transfer(payPassword, amount);
                    }
                });
                mPayPasswordVerifyDialog.show();
                break;
        }
    }

    /**
     * Stores the coin picker that createDialog builds and shows.
     */
    private void initDialog() {
        dialog = createDialog();
    }

    /**
     * Inflates the picker layout and wires its rows through initExchangeView. It then makes the
     * window full width and pinned to the bottom, shows it, and returns it.
     */
    private Dialog createDialog() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.flash_exchange_dialog, null, false);

        initExchangeView(layout);

        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        window.setGravity(Gravity.BOTTOM);// 底部

        dialog.show();
        return dialog;
    }

    private void initExchangeView(View layout) {
        llLkx = layout.findViewById(R.id.llLkx);
        llusdt = layout.findViewById(R.id.llusdt);

        llLkx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row relabels the source coin and reloads its balance. The coinName field is
                // not changed, so transfer still picks its endpoint from the intent's coin.
                type = "lkx";
                tvTransferFrom.setText("notec");
                getBalance(tvTransferFrom.getText().toString());
                dialog.dismiss();
            }
        });
        llusdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "usdt";
                // getUsdtFee and the following getBalance both write tvRate, so whichever reply
                // arrives last sets the shown rate. For "USDT", getBalance shows xToLRate.
                getUsdtFee();
                tvTransferFrom.setText("USDT");
                getBalance(tvTransferFrom.getText().toString());
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the USDT fee rate and shows it as a percentage in tvRate. Missing data or a network
     * error leave the label as it was.
     */
    private void getUsdtFee() {
        HashMap<String, String> configMap = new HashMap<>();
        configMap.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().USDT_FEE)
                .params(configMap)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        try {
                            JSONObject jo = new JSONObject(result.getData());
                            String rate = jo.optString("rate");
                            tvRate.setText(rate + "%");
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
     * Posts the exchange. The pay password is passed through addSecret rather than as a plain
     * parameter.
     */
    private void transfer(String payPassword, String amount) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The amount is passed through NumUtils.remorePointUnuseZero before it is sent, not sent
        // as typed.
        params.put("amount", NumUtils.remorePointUnuseZero(amount));
        // Only coinName exactly "notec" goes to FLASH_EXCHANGE. Every other value, including null,
        // uses the USDT endpoint.
        if ("notec".equals(coinName)) {
            url = coreManager.getConfig().FLASH_EXCHANGE;
        } else {
            url = coreManager.getConfig().FLASH_EXCHANGE_USDT;
        }
        HttpUtils.post().url(url)
                .params(params)
                .addSecret(payPassword)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> data) {
                        Logger.d(data.getData());

                        // A result code of 1 means success. Any other code shows the server's
                        // message, and a network failure shows the network toast.
                        if (data.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "兑换成功");
                        } else {
                            ToastUtil.showToast(mContext, data.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }

/**
 * Opens FeeRulerActivity with the intent's coinName.
 */
public void onClickToruler(View view){
        startActivity(new Intent(this,FeeRulerActivity.class).putExtra("coinName",coinName));
}
}
