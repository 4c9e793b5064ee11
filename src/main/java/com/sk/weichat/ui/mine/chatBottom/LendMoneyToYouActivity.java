/*
 * Shows a loan note passed in as a JSON string and lets the user lend the amount after entering
 * the pay password. showData parses the note's data object into fields and views and computes the
 * repayment total. The lend button opens a bottom dialog with that total and the period; its
 * confirm button opens the password dialog and then posts the confirmation with the note id. A
 * clickType of 2 hides the lend button, so the note can only be viewed, and the screen closes only
 * when the server answers with result code 1.
 */
package com.sk.weichat.ui.mine.chatBottom;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LendMoneyToYouActivity extends BaseActivity implements View.OnClickListener {

    private RoundedImageView ivAvatar;
    private String result;
    private TextView tvTitle;
    private TextView tvAmount;
    private TextView tvTime;
    private TextView tvRate;
    private TextView tvReason;
    private TextView tvProtocol;
    private TextView tvBorrow;
    /**
     * Principal plus simple daily interest, set in showData and shown in the confirm dialog.
     */
    private Double total;
    private Dialog dialog;
    private TextView tvDialogTime;
    private TextView tvDialogAmount;
    private TextView tvDialogConfirm;
    private String coinName;
    private int period;
    private String nickName;
    private TextView tvNickName;
    /**
     * Note id from the data object; it is the only identifier sent when confirming.
     */
    private String id;
    /**
     * Principal as text; the password dialog shows this value, not total.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lend_money_to_you);

        initView();
    }

    private void initView() {
        result = getIntent().getStringExtra("result");
        nickName = getIntent().getStringExtra("nickName");
        int clickType = getIntent().getIntExtra("clickType", 0);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("借条");

        ivAvatar = findViewById(R.id.ivAvatar);
        tvNickName = findViewById(R.id.tvNickName);
        tvAmount = findViewById(R.id.tvAmount);
        tvTime = findViewById(R.id.tvTime);
        tvRate = findViewById(R.id.tvRate);
        tvReason = findViewById(R.id.tvReason);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvBorrow = findViewById(R.id.tvBorrow);
        tvBorrow.setOnClickListener(this);
        // showData runs before any dialog can open, so total, period and coinName are already set
        // when initDialogView reads them.
        showData();
        if (clickType == 2) {
            tvBorrow.setVisibility(View.GONE);
        } else {
            tvBorrow.setVisibility(View.VISIBLE);

        }

    }

    private void showData() {

        try {
            // The extra holds a whole reply; the note fields sit under its data key.
            JSONObject jsonObject = new JSONObject(result).optJSONObject("data");
            String reason = jsonObject.optString("reason");
            money = jsonObject.optString("money");
            String interest = jsonObject.optString("interest");
            String dayRate = jsonObject.optString("dayRate");
            coinName = jsonObject.optString("coinName");
            period = jsonObject.optInt("period");
            String borrowMemberId = jsonObject.optString("borrowMemberId");
            String status = jsonObject.optString("status");
            String isAutoDeduction = jsonObject.optString("isAutoDeduction");
            String loanMemberId = jsonObject.optString("loanMemberId");
            id = jsonObject.optString("id");


            // The avatar shown is the lending member's, looked up from loanMemberId.
            String avatarUrl = AvatarHelper.getAvatarUrl(loanMemberId, false);
            Glide.with(mContext).load(avatarUrl).asBitmap()
                    .centerCrop().into(new BitmapImageViewTarget(ivAvatar) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    ivAvatar.setImageDrawable(circularBitmapDrawable);
                }
            });
            tvNickName.setText("借款给" + nickName);
            tvAmount.setText(money + coinName);
            // Appending an empty string turns the number into text; setText with a bare int would
            // be read as a resource id.
            tvTime.setText(period + "");
            tvRate.setText(dayRate + "%");
            tvReason.setText(reason);

            // Simple daily interest, not compounded: money × dayRate% × period + money. Example:
            // money 1000, dayRate 0.05 and period 30 give 1000 × 0.0005 × 30 + 1000 = 1015.0.
            total = (Double.parseDouble(money) * (Double.parseDouble(dayRate) / 100)) * period + Double.parseDouble(money);
            tvBorrow.setText("出借" + money);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //弹出确认金额对话窗
    private void initDialog() {
        dialog = createDialog();

    }

    private Dialog createDialog() {
        // Views are bound before the dialog exists. The cancel listener reads the dialog field
        // only when tapped, and by then the field holds this new dialog.
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_set_deduction_order_layout, null, false);
        initDialogView(inflate);
        dialog = new Dialog(this, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.show();
        return dialog;
    }

    private void initDialogView(View inflate) {
        ImageView ivCancel = (ImageView) inflate.findViewById(R.id.ivCancel);
        tvDialogTime = inflate.findViewById(R.id.tvTime);
        tvDialogAmount = inflate.findViewById(R.id.tvAmount);
        tvDialogConfirm = inflate.findViewById(R.id.tvConfirm);


        // total is a Double, so it prints with a decimal part, e.g. 1015.0 followed by the coin
        // name.
        tvDialogAmount.setText(total + coinName);
        tvDialogTime.setText(period + "");
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm asks for the pay password for the principal lent and then submits the loan.
        tvDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPasswordVerifyDialog payPasswordVerifyDialog = new PayPasswordVerifyDialog(LendMoneyToYouActivity.this);
                payPasswordVerifyDialog.setAction("出借");
                // The amount the user authorizes is the principal, not the total with interest.
                payPasswordVerifyDialog.setMoney(money + coinName);

                payPasswordVerifyDialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                    @Override
                    public void onInputFinish(String pass) {
                        confrim(pass);
                    }
                });
                payPasswordVerifyDialog.show();
            }
        });
    }

    private void confrim(String pass) {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("id", id);
        // The password goes to the builder through addSecret rather than as a plain parameter.
        HttpUtils.post().params(params)
                .url(coreManager.getConfig().AFFIRM_BORROW_BILL)
                .addSecret(pass)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // Any other result code, and any failed request, leave the screen open
                        // with no message.
                        if (result.getResultCode() == 1) {
                            finish();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });

    }

    @Override
    public void onClick(View v) {
        // tvBorrow is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.tvBorrow:
                initDialog();
                break;
        }
    }
}
