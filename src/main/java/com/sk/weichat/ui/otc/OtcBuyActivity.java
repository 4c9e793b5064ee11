/*
 * Lets the user place a buy or sell order for the note coin. The TAG extra chooses the mode:
 * "SELL" gives sell labels and order type 1, anything else, including a missing extra, gives buy
 * labels and type 0. On start it fetches the OTC setting for note and shows its official guide
 * price. Confirm checks that amount and price are filled, asks for the payment password, and only
 * after that input finishes posts the order through entryOrder; success closes the screen.
 */
package com.sk.weichat.ui.otc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OtcBuyActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private LinearLayout llCoin;
    private TextView tvBuyCoinDesc;
    private TextView tvCurrencyName;
    private TextView tvBuyAmount;
    private EditText etAmount;
    private EditText etPrice;
    private TextView tvCoinUnit;
    private TextView tvBig;
    private TextView tvPrice;
    private TextView tvActualPay;
    private CheckBox checkNumber;
    private TextView tvConfirm;
    /**
     * Mode from the TAG extra; both initView and entryOrder compare it with "SELL", so the labels
     * and the submitted type agree.
     */
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otc_buy);
        initView();
    }

    private void initView() {

        tag = getIntent().getStringExtra("TAG");

        findViewById(R.id.iv_title_left).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        tvTitle = findViewById(R.id.tv_title_center);
        //种子币种 llCoin
        llCoin = findViewById(R.id.llCoin);
        tvBuyCoinDesc = findViewById(R.id.tvBuyCoinDesc);
        //币种名称 tvCurrencyName
        tvCurrencyName = findViewById(R.id.tvCurrencyName);
        //买入数量标题 tvBuyAmount;
        tvBuyAmount = findViewById(R.id.tvBuyAmount);
        //币种数量 etAmount;
        etAmount = findViewById(R.id.etAmount);
        //币种单价 etPrice;
        etPrice = findViewById(R.id.etPrice);
        //币种单位 tvCoinUnit;
        tvCoinUnit = findViewById(R.id.tvCoinUnit);
        //当前政策 tvBig;
        tvBig = findViewById(R.id.tvBig);
        //购买价格 tvPrice;
        tvPrice = findViewById(R.id.tvPrice);
        //实际付款 tvActualPay;
        tvActualPay = findViewById(R.id.tvActualPay);
        //确认按钮 tvConfirm;
        tvConfirm = findViewById(R.id.tvConfirm);

        tvConfirm.setOnClickListener(this);
        tvCurrencyName.setOnClickListener(this);
        tvBig.setOnClickListener(this);

        // Sell mode keeps the coin unit text from the layout; only buy mode sets it to note.
        if ("SELL".equals(tag)) {
            //卖出界面赋值
            tvTitle.setText("我要卖");
            tvBuyCoinDesc.setText("我要卖出");
            tvConfirm.setText("卖出");
            tvBuyAmount.setText("卖出数量");
            etAmount.setHint("请输入卖出数量");
        } else {
            //买入界面赋值
            tvTitle.setText("我要买");
            tvBuyCoinDesc.setText("我要买入");
            tvConfirm.setText("买入");
            tvCoinUnit.setText("note");
            tvBuyAmount.setText("买入数量");
            etAmount.setHint("请输入购买数量");
        }

        getOtcSetting();
    }

    private void getOtcSetting() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        // The coin name is appended to the setting URL; only note is ever queried.
        HttpUtils.get().url(coreManager.getConfig().OTC_SETTING + "note")
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        try {
                            // The data is parsed as a JSON object; a missing officialPrice shows
                            // the label followed by an empty string, and a body that is not an
                            // object leaves tvPrice unchanged.
                            JSONObject jsonObject = new JSONObject(result.getData());
                            String officialPrice = jsonObject.optString("officialPrice");
                            tvPrice.setText("官方指导价" + officialPrice);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBig:
                break;
            // Only emptiness is checked: an amount of "0", for example, passes and is left to the
            // server to judge.
            case R.id.tvConfirm:
                //确认按钮的事件处理
                if (TextUtils.isEmpty(etAmount.getText().toString())) {
                    ToastUtil.showToast(this, "请输入数量");
                } else if (TextUtils.isEmpty(etPrice.getText().toString())) {
                    ToastUtil.showToast(this, "请输入价格");
                } else {
                    //确认下单
                    PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(mContext);
                    // The order is sent only after the password dialog reports a finished input;
                    // that input reaches entryOrder as the payment secret.
                    dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                        @Override
                        public void onInputFinish(String pay) {
                            entryOrder(pay);
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    private void entryOrder(String pay) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("coinName", "note");
        // Amount and price are read again at submission, so edits made while the dialog was open
        // are what get sent.
        params.put("amount", etAmount.getText().toString());
        params.put("price", etPrice.getText().toString());
        // type 1 marks a sell and 0 a buy, matching the mode the labels were chosen from.
        if ("SELL".equals(tag)) {
            params.put("type", "1");
        } else {
            params.put("type", "0");
        }

        // Posts the order; the payment password goes to the request only through addSecret and
        // never into params.
        HttpUtils.post().url(coreManager.getConfig().OTC_ENTRYORDER)
                .params(params)
                .addSecret(pay)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // Result code 1 counts as success and shows a toast before closing; any
                        // other code shows the server's message and leaves the form open for
                        // another try.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(OtcBuyActivity.this, "成功");
                            finish();
                        } else {
                            ToastUtil.showToast(OtcBuyActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Transport failures show the generic network error toast and keep the
                        // form open.
                        ToastUtil.showErrorNet(OtcBuyActivity.this);
                    }
                });
    }
}
