/*
 * Shows the details of a chat transfer and lets the receiver accept it. initData reads the
 * transfer id and a clickType from the intent and fetches the transfer. It then fills in amount,
 * time and remark, plus a status line whose text and icon depend on whether clickType marks the
 * sending side (4) or the receiving side (5). The collect button calls openTransfer, which reuses
 * the stored id and closes the screen on success. initView must run before initData because the
 * response callback writes into the views it finds.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.JsonCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ChattransferReturnActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in initData from the intent and reused by openTransfer, so both requests address the
     * same transfer.
     */
    private String id;
    private ImageView ivStatus;
    private TextView tvStatus;
    private TextView tvAmount;
    private TextView tvCollectMoney;
    private LinearLayout llTip;
    private TextView tvTime;
    private TextView tvTime1;
    private TextView tvTipWords;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chattransfer_return);
        initView();
        initData();
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        // Defaults to 0 when absent, and any value other than 4 or 5 leaves the status line and
        // icon as the layout defines them.
        int clickType = getIntent().getIntExtra("clickType", 0);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The transfer id is appended directly to the CHAT_TRANSFER_DETAIL path, with the access
        // token sent as a parameter.
        HttpUtils.get().url(coreManager.getConfig().CHAT_TRANSFER_DETAIL + id)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(String response) {
                        Logger.d(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only a resultCode of 1 updates the screen. Any other code, including
                            // a missing resultCode that optInt reads as 0, leaves the views
                            // untouched.
                            if (jsonObject.optInt("resultCode") == 1) {

                                JSONObject data = jsonObject.optJSONObject("data");
                                String sendMemberId = data.optString("sendMemberId");
                                String createTime = data.optString("createTime");
                                String sendUsername = data.optString("sendUsername");
                                String memberId = data.optString("memberId");
                                String username = data.optString("username");
                                String coinName = data.optString("coinName");
                                String remark = data.optString("remark");
                                // money and createTime are shown exactly as the server sends them,
                                // without formatting.
                                String money = data.optString("money");
                                int status = data.optInt("status");
                                // optString yields an empty string for a missing remark, so absent
                                // and empty remarks both hide the tip line; otherwise it reads 备注：
                                // followed by the remark.
                                if (remark.equals("")) {//有备注就显示，否则隐藏
                                    //没备注
                                    tvTipWords.setVisibility(View.GONE);

                                } else {
                                    //有备注
                                    tvTipWords.setText("备注：" + remark);

                                }
                                tvAmount.setText(money);
                                tvTime.setText("转账时间:" + createTime);
                                //转钱
                                if (clickType == 4) {
                                    // On the sending side, status 1 is pending, 2 names the
                                    // receiver as having collected, and 3 shows the money as
                                    // returned. For example, status 2 with username "A" shows
                                    // "A已收款".
                                    if (status == 1) {
                                        tvStatus.setText("待确认收款");
                                        ivStatus.setImageResource(R.drawable.pic_transfer_wait);
                                    } else if (status == 2) {
                                        ivStatus.setImageResource(R.drawable.pic_transfer_ok);
                                        tvStatus.setText(username + "已收款");
                                    } else if (status == 3) {
                                        tvStatus.setText("已退还");
                                        ivStatus.setImageResource(R.drawable.pic_transfer_wait);
                                    }
                                } else if (clickType == 5) {//收钱
                                    // Only this branch makes the collect button visible, and on
                                    // this side status 3 reads as expired rather than returned.
                                    if (status == 1) {
                                        tvStatus.setText("待确认收款");
                                        ivStatus.setImageResource(R.drawable.pic_transfer_wait);
                                        tvCollectMoney.setVisibility(View.VISIBLE);
                                    } else if (status == 2) {
                                        ivStatus.setImageResource(R.drawable.pic_transfer_ok);
                                        tvStatus.setText("已收款");
                                    } else if (status == 3) {
                                        tvStatus.setText("已过期");
                                        ivStatus.setImageResource(R.drawable.pic_transfer_wait);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is caught here and only printed,
                            // leaving the screen as it was.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });

    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivStatus = (ImageView) findViewById(R.id.ivStatus);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvCollectMoney = (TextView) findViewById(R.id.tvCollectMoney);
        llTip = (LinearLayout) findViewById(R.id.llTip);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvTime1 = (TextView) findViewById(R.id.tvTime1);
        // The collect button routes through this activity's onClick, which dispatches on view id.
        tvCollectMoney.setOnClickListener(this);
        tvTipWords = (TextView) findViewById(R.id.tvTipWords);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCollectMoney:
                openTransfer();
                break;
        }

    }

    private void openTransfer() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Collecting uses the CHAT_TRANSFER_GET path with the same id and token, and no amount is
        // sent.
        HttpUtils.get().url(coreManager.getConfig().CHAT_TRANSFER_GET + id)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // On resultCode 1 the screen closes and a success toast is shown;
                        // otherwise the server's message is shown as a toast and the screen stays
                        // open.
                        if (result.getResultCode() == 1) {
                            finish();
                            ToastUtil.showToast(mContext, "收款成功");
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }
}
