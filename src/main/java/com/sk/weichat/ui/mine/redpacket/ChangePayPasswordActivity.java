/*
 * Lets the user set or change the payment password. The new entry must be six characters long and
 * equal the confirmation field; then the old password is sent as an MD5 digest and the new one is
 * handed to the request's addSecret. On result code 1 a per-user preference flag records that a
 * payment password exists and the screen closes. Any other code shows the server's message, and a
 * network failure shows a generic error toast.
 */
package com.sk.weichat.ui.mine.redpacket;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.Md5Util;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 设置/修改支付密码
 */
public class ChangePayPasswordActivity extends BaseActivity {
    private EditText etOldPassword, etNewPassword, etConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pay_password);
        ((TextView) findViewById(R.id.tv_title_center)).setText("支付密码");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etNewPassword.getText().toString();
                // Only the length is checked here; for example "12345" is rejected before the
                // confirmation is compared.
                if (password.length() != 6) {
                    ToastUtil.showToast(mContext, "支付密码为6位数字");
                } else if (!password.equals(etConfirmPassword.getText().toString())) {
                    ToastUtil.showToast(mContext, "两次输入的密码不一致");
                } else {
                    // The old password is sent as typed, even when empty, and the server's result
                    // decides whether it was right.
                    update(etOldPassword.getText().toString(), password);
                }
            }
        });
    }

    private void update(String oldPassword, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The old password leaves the device only as its MD5 digest under the key oldPayPassword.
        params.put("oldPayPassword", Md5Util.toMD5(oldPassword));
        HttpUtils.post().url(coreManager.getConfig().UPDATE_PAY_PASSWORD)
                .params(params)
                .addSecret(password)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() == 1) {
                            // The key ends with the user ID, for example "isPayPasswordSet"
                            // followed by "10001", so each account on the device keeps its own
                            // flag.
                            PreferenceUtils.putBoolean(mContext, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true);
                            ToastUtil.showToast(mContext, "支付密码设置成功");
                            finish();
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
}
