/*
 * Phone-and-password login screen that also links to registration and password reset. login
 * validates both fields, shows a progress dialog and posts to USER_LOGIN, and the dialog is
 * dismissed on every response or error. A login succeeds only when the result code is 1 and
 * LoginHelper.setLoginUser accepts the result. MainActivity then starts in a fresh task and this
 * screen finishes.
 */
package com.sk.weichat.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.Md5Util;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 手机号密码登录
 */
public class LoginActivity2 extends BaseActivity implements View.OnClickListener {
    protected EditText etPhone;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        TextView title = findViewById(R.id.tv_title_center);
        title.setText("登录");
        etPhone = findViewById(R.id.etPhone);
        etPassword = findViewById(R.id.etPassword);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvForgetPassword).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLogin:
                login();
                break;
            case R.id.tvRegister:
                startActivity(new Intent(mContext, RegisterActivity2.class));
                break;
            case R.id.tvForgetPassword:
                startActivity(new Intent(mContext, ForgetPassWordActivity.class));
                break;
        }
    }

    private void login() {
        // The phone is trimmed but the password is taken exactly as typed, so spaces in a password
        // count.
        final String phone = etPhone.getText().toString().trim();
        final String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(mContext, "手机号不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, "密码不能为空");
            return;
        }
        // Shown only after validation passes, so an empty-field toast never leaves a dialog open.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("telephone", phone);
        // The area code is fixed; nothing on this screen changes it.
        params.put("areaCode", "86");
        // The request carries only the Md5Util.toMD5 output of the password, while setLoginUser
        // below receives the raw password.
        params.put("password", Md5Util.toMD5(password));
        HttpUtils.get().url(coreManager.getConfig().USER_LOGIN)
                .params(params)
                .build()
                .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {
                        DialogHelper.dismissProgressDialog();
                        // Short-circuit evaluation runs setLoginUser only when the code is 1. If
                        // it returns false, the else branch shows the server message even though
                        // the code was 1.
                        if (result.getResultCode() == 1 && LoginHelper.setLoginUser(mContext, coreManager, phone, password, result)) {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes this screen and everything beneath
                            // it from the back stack, so Back from MainActivity does not return to
                            // login.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }
}
