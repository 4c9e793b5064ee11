/*
 * Form for releasing a loan offer as either a borrow or a lend, chosen by the "TAG" intent extra
 * that initView reads once. Both the title and the type sent to the server follow that extra.
 * Three toggle panels set type1, type2 and type3, which are joined into the location field.
 * Confirm validates amount, rate and location, then opens a PayPasswordVerifyDialog whose entered
 * password drives applyBorrow. A successful reply returns RESULT_OK with the server's data as
 * "msg_id" and closes the screen.
 */
package com.sk.weichat.ui.releaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ReleaseLoanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the exact value "Borrow" selects borrowing; any other value, or no extra at all,
     * selects lending.
     */
    private String tag;
    private TextView tvTitleCenter;
    private TextView tvMortgageTypeDesc;
    private TextView tvMortgageType;
    private TextView tvLoanCurrencyDesc;
    private TextView tvLoanCurrency;
    private EditText etAmount;
    private TextView tvDays;
    private EditText etRate;
    private LinearLayout llTransCenter;
    private LinearLayout llPool;
    private LinearLayout llDongtai;
    private TextView tvAmountDesc;
    private TextView tvConfirm;
    private double latitude;
    private double longitude;
    private String address;
    private int visible = 1;
    private String lookPeople;
    private String atlookPeople;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_loan);
        initView();
    }

    private void initView() {
        tag = getIntent().getStringExtra("TAG");
        ImageView ivBack = findViewById(R.id.iv_title_left);
        ivBack.setOnClickListener(this);
        tvTitleCenter = findViewById(R.id.tv_title_center);
        // Calling equals on the literal means a missing extra, with tag null, shows the lending
        // title instead of throwing.
        if ("Borrow".equals(tag)) {
            tvTitleCenter.setText("发布借入");
        } else {
            tvTitleCenter.setText("发布借出");
        }
        tvMortgageTypeDesc = findViewById(R.id.tvMortgageTypeDesc);
        tvMortgageType = findViewById(R.id.tvMortgageType);
        tvLoanCurrencyDesc = findViewById(R.id.tvLoanCurrencyDesc);
        tvLoanCurrency = findViewById(R.id.tvLoanCurrency);
        etAmount = findViewById(R.id.etAmount);
        tvDays = findViewById(R.id.tvDays);
        etRate = findViewById(R.id.etRate);
        llTransCenter = findViewById(R.id.llTransCenter);
        llPool = findViewById(R.id.llPool);
        llDongtai = findViewById(R.id.llDongtai);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvAmountDesc = findViewById(R.id.tvAmountDesc);

        llTransCenter.setOnClickListener(this);
        llPool.setOnClickListener(this);
        llDongtai.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    // click counters: an even count means the location is selected
    int transCenterClicks = 1;
    int poolClicks = 1;
    int dongtaiClicks = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.llTransCenter:
                // Counters start at 1, so the first tap makes 2 (even, selected) and the second
                // makes 3 (odd, cleared); each tap flips the panel.
                transCenterClicks++;
                if (transCenterClicks % 2 == 0) {
                    llTransCenter.setBackgroundResource(R.drawable.pic_release_select);
                    // Each selected panel adds a fixed code; with this panel and the dongtai panel
                    // selected, location becomes "0," + "" + "2" = "0,2".
                    type1 = "0,";
                } else {
                    llTransCenter.setBackgroundResource(R.drawable.release_module_unselect_shape);
                    type1 = "";
                }
                break;

            case R.id.llPool:
                poolClicks++;
                if (poolClicks % 2 == 0) {
                    llPool.setBackgroundResource(R.drawable.pic_release_select);
                    type2 = "1,";
                } else {
                    llPool.setBackgroundResource(R.drawable.release_module_unselect_shape);
                    type2 = "";
                }
                break;
            case R.id.llDongtai:
                dongtaiClicks++;
                if (dongtaiClicks % 2 == 0) {
                    llDongtai.setBackgroundResource(R.drawable.pic_release_select);
                    // This code has no trailing comma, so all three panels give "0,1,2", while the
                    // first two alone give "0,1,".
                    type3 = "2";
                } else {
                    llDongtai.setBackgroundResource(R.drawable.release_module_unselect_shape);
                    type3 = "";
                }
                break;
            case R.id.tvConfirm:
                // The joined value is what applyBorrow sends. An empty string means nothing is
                // selected.
                String location = type1 + type2 + type3;
                // Checks run in the order amount, rate, location, and only the first failure is
                // toasted; the fields are only tested for emptiness, so any non-empty text passes.
                if (TextUtils.isEmpty(etAmount.getText().toString())) {
                    ToastUtil.showToast(this, "请输入贷款金额");
                } else if (TextUtils.isEmpty(etRate.getText().toString())) {
                    ToastUtil.showToast(this, "请输入贷款利率");
                } else if (TextUtils.isEmpty(location)) {
                    ToastUtil.showToast(this, "请选择发布位置");
                } else {
                    // applyBorrow is called only from this listener, with the password the dialog
                    // reports once input finishes.
                    final PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(mContext);
                    dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                        @Override
                        public void onInputFinish(String password) {
                            applyBorrow(password);
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Builds the request parameters and posts them to the BORROW_RELEASE endpoint, passing the
     * password to addSecret, then handles the reply in the callback. It rereads the amount and
     * rate fields and the three type strings when it sends, rather than taking values captured at
     * confirm.
     */
    private void applyBorrow(String password) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Currency, period and valid days are sent as fixed values whatever the form shows.
        params.put("borrowCoin", "LK");
        params.put("borrowAmount", etAmount.getText().toString());
        params.put("period", "30");
        // Type 0 means borrowing and 1 means lending, decided by the same tag test as the title.
        if ("Borrow".equals(tag)) {
            params.put("type", "0");
        } else {
            params.put("type", "1");
        }
        params.put("dayRate", etRate.getText().toString());
        params.put("validDays", "10");
        // Recomputed from the same three fields that onClick checked for emptiness.
        params.put("location", type1 + type2 + type3);
        HttpUtils.post().url(coreManager.getConfig().BORROW_RELEASE)
                .params(params)
                .addSecret(password)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getResultCode());
                        // On other result codes the screen stays open with the server's message.
                        if (result.getResultCode() == 1) {
                            DialogHelper.dismissProgressDialog();
                            Intent intent = new Intent();
                            intent.putExtra("msg_id", result.getData());
                            setResult(RESULT_OK, intent);
                            finish();
                            // finish() only schedules the close, so the activity is still usable
                            // as the toast's context here.
                            ToastUtil.showToast(ReleaseLoanActivity.this, "success");
                        } else {
                            ToastUtil.showToast(ReleaseLoanActivity.this, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a failed request the form stays open with its input intact, so
                        // confirming again resends it.
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(ReleaseLoanActivity.this);
                        Logger.d(e.getMessage());
                    }
                });
    }

    private CharSequence mImageData;

    /**
     * Location codes set by the three toggle panels: each is "" when its panel is unselected,
     * otherwise "0,", "1," and "2" in turn. They start empty to match the counters' initial odd
     * value.
     */
    String type1 = "";

    String type2 = "";

    String type3 = "";
}
