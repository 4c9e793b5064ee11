/*
 * Lets a user set a new login password, either for the signed-in account when started with TAG
 * "RESET" or for a phone number typed on the screen. Sending a code first opens a captcha dialog.
 * Only a passed captcha leads to the SMS code request, after which a background thread counts the
 * send button down. Confirming checks both password fields and the code, then posts the phone
 * number, the code and the MD5 of the new password to the reset endpoint. Because phoneNumber is
 * only set in the captcha callback, the reset request depends on a code having been requested
 * first in the same screen.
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
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.sp.UserSp;
import com.sk.weichat.ui.account.LoginHistoryActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.Md5Util;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.tencent.captchasdk.TCaptchaDialog;
import com.tencent.captchasdk.TCaptchaVerifyListener;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ForgetPassWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etPass, etPhoneCode, etConfirmPass, etPhone;
    private ImageView ivHidePass, ivHidePass1;
    private TextView tvSendCode, tvConfirm;
    private LinearLayout llPhone;
    /**
     * Set only inside the captcha callback, after any area-code prefix is stripped; findPassword
     * sends it unchanged, so it is null until a code has been requested.
     */
    private String phoneNumber;
    /**
     * Held in a field so the verify callback can dismiss the dialog it was created with.
     */
    private TCaptchaDialog tCaptchaDialog;
    // 启动时传入的 "TAG"，"RESET" 表示修改已登录账号的密码
    private String mode;

    /**
     * Countdown state shared between the background thread and the UI runnables it posts:
     * countdown is the seconds left and goes back to 60 when a run ends, and tag gates the
     * countdown loop.
     */
    private Thread thread = null;
    private boolean tag = true;
    private int countdown = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pass_activityword);
        initView();
    }

    private void initView() {
        // A missing extra gives null, which is treated the same as any value other than "RESET",
        // i.e. forgot-password mode.
        String tag = getIntent().getStringExtra("TAG");
        mode = tag;
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        TextView tx = findViewById(R.id.tv_title_center);
        etPass = findViewById(R.id.etPass);
        etConfirmPass = findViewById(R.id.etConfirmPass);
        ivHidePass = findViewById(R.id.ivHidePass);
        ivHidePass1 = findViewById(R.id.ivHidePass1);
        etPhoneCode = findViewById(R.id.etCode);
        etPhone = findViewById(R.id.etPhone);
        tvSendCode = findViewById(R.id.tvSendCode);
        llPhone = findViewById(R.id.ll_phone);
        tvConfirm = findViewById(R.id.tvConfirm);
        // In RESET mode the phone row is left as the layout sets it because the number comes from
        // the signed-in account; otherwise it is shown so the user can type one.
        if ("RESET".equals(tag)) {
            tx.setText("修改登录密码");
        } else {
            llPhone.setVisibility(View.VISIBLE);
            tx.setText("忘记登录密码");
        }
        ivHidePass.setOnClickListener(this);
        ivHidePass1.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pass, confirmPass;
        switch (v.getId()) {
            case R.id.ivHidePass:
                UiUtils.showOrHidePassword(etPass, ivHidePass);
                break;
            case R.id.ivHidePass1:
                UiUtils.showOrHidePassword(etConfirmPass, ivHidePass1);
                break;
            case R.id.tvSendCode:
                getCode();
                break;
            // Checks run in order and stop at the first failure, on trimmed text: "12345" fails
            // the length check, and "123456" with "123457" fails the match check. The code field
            // is not trimmed, so only a truly empty field is rejected.
            case R.id.tvConfirm:
                pass = etPass.getText().toString().trim();
                confirmPass = etConfirmPass.getText().toString().trim();
                if (TextUtils.isEmpty(pass)) {
                    ToastUtil.showToast(mContext, "密码不能为空");
                    return;
                }
                if (pass.length() < 6) {
                    ToastUtil.showToast(mContext, "密码最少为6位");
                    return;
                }
                if (TextUtils.isEmpty(confirmPass)) {
                    ToastUtil.showToast(mContext, "密码不能为空");
                    return;
                }
                if (confirmPass.length() < 6) {
                    ToastUtil.showToast(mContext, "密码最少为6位");
                    return;
                }

                if (!pass.equals(confirmPass)) {
                    ToastUtil.showToast(mContext, "密码两次输入不一致");
                    return;
                }
                if (TextUtils.isEmpty(etPhoneCode.getText().toString())) {
                    ToastUtil.showToast(mContext, "请输入验证码");
                    return;
                }
                findPassword();
                break;
        }
    }

    /**
     * The SMS request is sent only from the captcha callback, and only when the result's ret is 0.
     * Any other ret just closes the dialog.
     */
    private void getCode() {
        tCaptchaDialog = new TCaptchaDialog(mContext, "YOUR_CAPTCHA_APP_ID", new TCaptchaVerifyListener() {
            @Override
            public void onVerifyCallback(JSONObject jsonObject) {
                try {
                    // getInt throws if "ret" is absent, which is caught below and leaves the
                    // dialog open. ticket and randstr fall back to empty strings via optString.
                    int retCode = jsonObject.getInt("ret");
                    String ticket = jsonObject.optString("ticket");
                    String randStr = jsonObject.optString("randstr");
                    Logger.d(jsonObject.toString());

                    if (retCode == 0) {
                        // Area code comes from the preference key "areCode", defaulting to 86, and
                        // is compared as text.
                        String areaCode = String.valueOf(PreferenceUtils.getInt(mContext, "areCode", 86));
                        if ("RESET".equals(mode)) {
                            phoneNumber = coreManager.getSelf().getTelephone();
                        } else {
                            phoneNumber = etPhone.getText().toString();
                        }
                        // Removes a leading area code, for example areaCode "86" and input
                        // "86123456" give "123456"; a number not starting with it is kept as is.
                        if (phoneNumber.startsWith(areaCode)) {
                            phoneNumber = phoneNumber.substring(areaCode.length());
                        }
                        // Returns without dismissing the captcha dialog or sending anything, and
                        // reveals the phone row so the user can enter a number and try again.
                        if (TextUtils.isEmpty(phoneNumber)) {
                            llPhone.setVisibility(View.VISIBLE);
                            ToastUtil.showToast(ForgetPassWordActivity.this, "请输入手机号");
                            return;
                        }
                        // The captcha ticket and random string are forwarded so the server can
                        // check the captcha before sending the SMS.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("telephone", phoneNumber);
                        params.put("areaCode", areaCode);
                        params.put("language", "zh");
                        params.put("ticket", ticket);
                        params.put("andstr", randStr);
                        params.put("isRegister", "2");

                        HttpUtils.get().url(coreManager.getConfig().SEND_AUTH_CODE)
                                .params(params)
                                .build()
                                .execute(new BaseCallback<String>(String.class) {

                                    @Override
                                    public void onResponse(ObjectResult<String> result) {
                                        // A result code of 1 means the SMS was sent; only then
                                        // does the button countdown start.
                                        if (result.getResultCode() == 1) {
                                            ToastUtil.showToast(mContext, "验证码发送成功!");
                                            changeBtnGetCode();
                                        } else {
                                            ToastUtil.showToast(mContext, result.getResultMsg());
                                        }
                                    }

                                    // Network failures produce no message and do not start the
                                    // countdown.
                                    @Override
                                    public void onError(Call call, Exception e) {

                                    }
                                });

                        // The dialog is closed as soon as the request is queued, without waiting
                        // for the server's answer.
                        if (tCaptchaDialog != null) {
                            tCaptchaDialog.dismiss();
                        }

                    } else {
                        if (tCaptchaDialog != null) {
                            tCaptchaDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        tCaptchaDialog.show();
    }

    /**
     * Sends the reset request using phoneNumber from the earlier code request, the typed code and
     * the MD5 hash of the new password. The hash is taken of the untrimmed text, so spaces the
     * validation ignored are still part of the password sent.
     */
    private void findPassword() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("areaCode", String.valueOf(PreferenceUtils.getInt(mContext, "areCode", 86)));
        params.put("telephone", phoneNumber);
        params.put("randcode", etPhoneCode.getText().toString());
        params.put("newPassword", Md5Util.toMD5(etPass.getText().toString()));
        HttpUtils.get().url(coreManager.getConfig().RESET_PASSWORD)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // 重置密码成功后，应该退出登录，跳转到登录页面
                        Logger.d(result.getResultMsg());
                        if (result.getResultCode() == 1) {
                            // A logged-in user with a telephone is fully signed out and sent to
                            // the login history screen. Anyone else goes to the plain login
                            // screen.
                            if (coreManager.isLogin() && !TextUtils.isEmpty(coreManager.getSelf().getTelephone())) {
                                // logout reads the current user's telephone and access token, so
                                // it must run before the stored user info is cleared and
                                // coreManager.logout is called.
                                logout();
                                UserSp.getInstance(mContext).clearUserInfo();//清除 自己的信息
                                MyApplication.getInstance().mUserStatus = 1;
                                coreManager.logout();
                                // 发送退出登录的广播
                                LoginHelper.broadcastLogout(mContext);
                                LoginHistoryActivity.start(ForgetPassWordActivity.this);
                            } else {
                                startActivity(new Intent(ForgetPassWordActivity.this, LoginActivity2.class));
                            }
                            // Closes this screen in both success branches; on failure the screen
                            // stays with the server's message shown.
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    //重置密码要退出登录,退出登录接口
    private void logout() {
        // substring(2) drops the first two characters, for example "86123456" becomes "123456"; a
        // telephone shorter than two characters would throw here.
        String telephone = coreManager.getSelf().getTelephone().substring(2);//手机号要去掉区号
        HashMap<String, String> params = new HashMap<>();
        // The telephone is sent as its MD5 hash, with the area code fixed at 86 rather than read
        // from preferences.
        params.put("telephone", Md5Util.toMD5(telephone));
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("areaCode", String.valueOf(86));
        params.put("deviceKey", "android");
        HttpUtils.get().url(coreManager.getConfig().USER_LOGOUT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    // Fire-and-forget: the local sign-out in findPassword proceeds whatever this
                    // request returns.
                    @Override
                    public void onResponse(ObjectResult<String> result) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * Starts a new thread on each successful send. It decrements countdown once per second and
     * posts the label, then restores the button.
     */
    private void changeBtnGetCode() {
        thread = new Thread() {
            @Override
            public void run() {
                if (tag) {
                    // Tracing from 60: the first pass sets 59 and shows "59s", and the last sets 0
                    // and shows "0s". After one more second of sleep the loop ends, about 60
                    // seconds in all.
                    while (countdown > 0) {
                        --countdown;
                        // View changes must run on the main thread, so each label update is posted
                        // there rather than done in this background thread.
                        runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            @Override
                            public void run() {
                                tvSendCode.setText(countdown + "s");
                                tvSendCode.setClickable(false);
                            }
                        });

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread through this exception, skipping the
                            // reset below and leaving the button unclickable.
                            throw new RuntimeException(e);
                        }
                    }
                    // tag is set back to true just below, so after a normal finish the next send
                    // can count down again.
                    tag = false;
                }

                // Resetting to 60 lets the next successful send start a full countdown, and the
                // posted runnable makes the button clickable again.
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
}
