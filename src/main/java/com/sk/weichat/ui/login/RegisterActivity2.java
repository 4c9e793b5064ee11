/*
 * Collects a phone number, an SMS code and an invite code as the first registration step. On start
 * it asks the server whether an invite code is required, then sets isNeedInviteCode and the field
 * hint from the answer. Tapping the send-code label first shows a captcha dialog, and only a
 * passed captcha leads to the SMS request. A successful send starts a 60-second countdown on a
 * background thread, which updates the label through runOnUiThread. The next-step button validates
 * the inputs and has the server verify the code; on success it opens RegisterNext2 with the phone,
 * code and invite code as extras.
 */
package com.sk.weichat.ui.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.JsonCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册时填手机号页面
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
    private LinearLayout llRegister;
    private EditText etPhone;
    private ImageView ivClearPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private LinearLayout llPassword;
    private EditText etInviteCode;
    private TextView tvNextStep;
    private LinearLayout llSetPwd;
    private EditText etPassword;
    private EditText etTransPassword;
    private TextView tvConfirm;
    private TextView tvUserAgreement;
    private Intent intent;
    private TextView tvUserAgreement1;
    // 是否需要邀请码
    private boolean isNeedInviteCode = true;
    /**
     * Countdown worker; each successful send creates and starts a new thread here.
     */
    private Thread thread = null;
    /**
     * Gate checked when the countdown thread starts. The thread sets it to false after counting
     * down, then back to true before restoring the label.
     */
    private boolean tag = true;
    /**
     * Seconds left before another code can be requested. The worker thread decrements it, the UI
     * thread reads it, and it is reset to 60 when a run ends.
     */
    private int countdown = 60;
    /**
     * Kept in a field so the verify callback can dismiss the dialog whatever the captcha result.
     */
    private TCaptchaDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        initView();
    }

    private void initView() {
        llRegister = (LinearLayout) findViewById(R.id.llRegister);
        etPhone = (EditText) findViewById(R.id.etPhone);
        ivClearPhone = (ImageView) findViewById(R.id.ivClearPhone);
        etCode = (EditText) findViewById(R.id.etCode);
        tvSendCode = (TextView) findViewById(R.id.tvSendCode);
        llPassword = (LinearLayout) findViewById(R.id.llPassword);
        etInviteCode = (EditText) findViewById(R.id.etInviteCode);
        tvNextStep = (TextView) findViewById(R.id.tvNextStep);
        llSetPwd = (LinearLayout) findViewById(R.id.llSetPwd);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etTransPassword = (EditText) findViewById(R.id.etTransPassword);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvUserAgreement = (TextView) findViewById(R.id.tvUserAgreement);
        tvUserAgreement1 = (TextView) findViewById(R.id.tvUserAgreement1);
        tvUserAgreement.setOnClickListener(this);
        tvUserAgreement1.setOnClickListener(this);
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendcode1();
            }
        });
        tvNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvNextStep();
            }
        });
        ivClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });
        // Called after the views are bound, because the response writes to etInviteCode's hint.
        getConfig();
    }

    /**
     * If this response has not arrived, fails, or cannot be parsed, isNeedInviteCode keeps its
     * default of true and the invite code is treated as required.
     */
    private void getConfig() {
        Map<String, String> params = new HashMap<String, String>();
        HttpUtils.get().url(coreManager.getConfig().INVITECODE_STATUS)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject json = new JSONObject(s);
                            // optInt yields 0 when "data" is missing or not a number, which falls
                            // into the optional branch.
                            int data = json.optInt("data");
                            //如果data=1，就是邀请码必填，否则就不必填
                            if (data == 1) {
                                isNeedInviteCode = true;
                                etInviteCode.setHint("请输入邀请码(必填)");
                            } else {
                                isNeedInviteCode = false;
                                etInviteCode.setHint("请输入邀请码(可不填)");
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
     * Checks run in the order phone, code, invite code, and only the first failure is reported by
     * toast. The phone number's length is not checked here.
     */
    private void tvNextStep() {

        //校验验证码，通过后进入设置密码页面
        final String phone = etPhone.getText().toString();
        final String code = etCode.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, "手机号不能为空");
        } else {
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(mContext, "验证码不能为空");
            } else {
                if (isNeedInviteCode && TextUtils.isEmpty(etInviteCode.getText().toString().trim())) {
                    ToastUtil.showToast(mContext, "请输入邀请码");
                } else {
                    Map<String, String> map = new HashMap<>();
                    // The area code is fixed at 86, as it is for the SMS request.
                    map.put("areaCode", "86");
                    map.put("phone", phone);
                    map.put("randcode", code);
                    // The trimmed invite code is sent even when it is empty and optional.
                    map.put("inviteCode", etInviteCode.getText().toString().trim());
                    HttpUtils.post().url(coreManager.getConfig().VERRTIFYCODE)
                            .params(map)
                            .build()
                            .execute(new BaseCallback<String>(String.class) {
                                @Override
                                public void onResponse(ObjectResult<String> result) {
                                    Logger.d(String.valueOf(result.getData()));
                                    // A result code of 1 means the code was accepted. Any other
                                    // code shows the server's message and stays on this page.
                                    if (result.getResultCode() == 1) {
                                        Intent intent = new Intent(RegisterActivity2.this, RegisterNext2.class);
                                        // NEW_TASK with CLEAR_TASK clears the current task, so
                                        // this page and everything below it are removed, and
                                        // pressing back on the next page does not return here.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("inviteCode", etInviteCode.getText().toString().trim());
                                        // code and phone were captured when the button was tapped,
                                        // so edits made while the request was pending are not
                                        // passed on.
                                        intent.putExtra("randcode", code);
                                        intent.putExtra("phone", phone);
                                        startActivity(intent);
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

        }


    }

    /**
     * Each tap builds a new dialog and replaces the field. The SMS request is sent from inside the
     * verify callback, so nothing is sent unless the captcha reports ret 0.
     */
    private void sendcode1() {
        dialog = new TCaptchaDialog(this, "YOUR_TCAPTCHA_APP_ID", new TCaptchaVerifyListener() {
            @Override
            public void onVerifyCallback(JSONObject jsonObject) {
                try {
                    int ret = jsonObject.getInt("ret");

                    // ret 0 continues to the phone check and the request. Any other value only
                    // closes the dialog.
                    if (ret == 0) {
                        String ticket = jsonObject.optString("ticket");
                        String randstr = jsonObject.optString("randstr");
                        // 请求短信验证码接口
                        //校验输入的手机号
                        String phone = etPhone.getText().toString();
                        // Accepts any non-empty number of at least 11 characters. For example, a
                        // 10-digit number is rejected with a toast and no request is sent.
                        if (!WonderfulStringUtils.isEmpty(phone) && phone.length() >= 11) {

                            Map<String, String> map = new HashMap<>();
                            map.put("telephone", phone);
                            map.put("areaCode", "86");
                            map.put("language", "zh");
                            // The captcha ticket and random string go along with the SMS request
                            // so the server can check the captcha result.
                            map.put("ticket", ticket);
                            map.put("andstr", randstr);
                            map.put("isRegister", "1");
                            //发送验证码
                            HttpUtils.get().url(coreManager.getConfig().SEND_AUTH_CODE)
                                    .params(map)
                                    .build()
                                    .execute(new BaseCallback<String>(String.class) {

                                        @Override
                                        public void onResponse(ObjectResult<String> result) {
                                            if (result.getResultCode() == 1) {
                                                ToastUtil.showToast(mContext, "验证码发送成功!");
                                                // The countdown starts only after the server
                                                // confirms the send, so a failed send leaves the
                                                // label clickable.
                                                changeBtnGetCode();
                                            } else {
                                                ToastUtil.showToast(mContext, result.getResultMsg());
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {

                                        }
                                    });

                        } else {
                            ToastUtil.showToast(mContext, "手机号不正确");
                        }
                        // The dialog is closed as soon as the request is queued, not when it
                        // completes.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        dialog.show();
    }

    /**
     * Traced: countdown starts at 60 and is decremented before each UI post, so the label reads
     * 59s first and 0s last, about one second apart. The label then returns to its default text
     * and becomes clickable again.
     */
    private void changeBtnGetCode() {
        thread = new Thread() {
            @Override
            public void run() {
                if (tag) {
                    while (countdown > 0) {
                        countdown--;
                        runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void run() {
                                tvSendCode.setText(countdown + "s");
                                // Disabling clicks blocks new sends while counting down; it is
                                // repeated on every tick.
                                tvSendCode.setClickable(false);
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt during the sleep is rethrown unchecked, which ends the
                            // worker before the label is reset.
                            throw new RuntimeException(e);
                        }
                    }
                    tag = false;
                }
                // Resetting here lets a later successful send count down again from 60.
                countdown = 60;
                tag = true;
                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void run() {
                        tvSendCode.setText("获取验证码");
                        tvSendCode.setClickable(true);
                    }
                });
            }
        };
        thread.start();
    }

    @Override
    public void onClick(View v) {
        // Both agreement labels open the same page. The "type" extra decides which text it loads
        // and which title it shows.
        switch (v.getId()) {
            case R.id.tvUserAgreement:
                intent = new Intent(mContext, UserAgreementActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.tvUserAgreement1:
                intent = new Intent(mContext, UserAgreementActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
        }
    }
}
