/*
 * Second registration step: takes a login password and a trade password, then registers the
 * account using the phone, SMS code and invite code passed in as Intent extras. The confirm button
 * validates both fields before register() builds the request. That request carries both passwords
 * as MD5 hashes, plus device details and, when known, location. On a successful response the user
 * is logged in through LoginHelper, the pay password is recorded and the push registration ID is
 * uploaded. The page then opens BasicInfoEditActivity and finishes itself.
 */
package com.sk.weichat.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.ui.account.RegisterActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.BasicInfoEditActivity;
import com.sk.weichat.util.DeviceInfoUtil;
import com.sk.weichat.util.Md5Util;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.xmpp.helloDemon.MyJPushMessageReceiver;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 注册界面
 */
public class RegisterNext2 extends BaseActivity {
    private LinearLayout lne1;
    private EditText loginPassword;
    private ImageView editInvisible;
    private LinearLayout llCode;
    private EditText tradePassword;
    private ImageView edit1Invisible;
    private TextView tvDetermine;
    /**
     * Set from the Intent in initView; sent both as the telephone and as the first nickname.
     */
    private String phone;
    /**
     * The SMS code verified on the previous page, sent again with the registration.
     */
    private String randcode;
    private String inviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_next);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        // Extras are read before any click can reach register(), which depends on them. A missing
        // extra leaves its field null.
        phone = intent.getStringExtra("phone");
        randcode = intent.getStringExtra("randcode");
        inviteCode = intent.getStringExtra("inviteCode");
        lne1 = (LinearLayout) findViewById(R.id.lne1);
        loginPassword = (EditText) findViewById(R.id.login_password);
        editInvisible = (ImageView) findViewById(R.id.edit_invisible);
        llCode = (LinearLayout) findViewById(R.id.llCode);
        tradePassword = (EditText) findViewById(R.id.trade_password);
        edit1Invisible = (ImageView) findViewById(R.id.edit1_invisible);
        tvDetermine = (TextView) findViewById(R.id.tv_determine);
        tvDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(loginPassword.getText().toString())) {
                    ToastUtil.showToast(mContext, "密码不能为空");
                } else {
                    // The login password must be 6 to 20 characters long. For example, 5
                    // characters is rejected and 20 passes.
                    if (loginPassword.getText().toString().length() < 6) {
                        ToastUtil.showToast(mContext, "密码长度最少为6位");
                    } else if (loginPassword.getText().toString().length() > 20) {
                        ToastUtil.showToast(mContext, "密码长度不能超过20位");
                    } else {
                        if (TextUtils.isEmpty(tradePassword.getText().toString())) {
                            ToastUtil.showToast(mContext, "交易密码不能为空");
                        } else if (tradePassword.getText().toString().length() < 6) {
                            ToastUtil.showToast(mContext, "交易密码为6位数字");
                        } else
                            register();
                    }
                }
            }
        });
        editInvisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each eye icon toggles visibility of its own field only.
                UiUtils.showOrHidePassword(loginPassword, editInvisible);
            }
        });
        edit1Invisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiUtils.showOrHidePassword(tradePassword, edit1Invisible);
            }
        });
    }

    private void register() {
        // The progress dialog shown here is dismissed in both onResponse and onError.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        final String passwrod = loginPassword.getText().toString();
        String tradePwd = tradePassword.getText().toString();

        Map<String, String> params = new HashMap<>();
        // Both passwords are sent only as MD5 hashes. The plain login password stays in passwrod
        // for setLoginUser.
        params.put("payPassWord", Md5Util.toMD5(tradePwd));
        params.put("telephone", phone);
        params.put("password", Md5Util.toMD5(passwrod));
        params.put("areaCode", "86");
        params.put("inviteCode", inviteCode);
        params.put("randcode", randcode);
        // No profile data has been collected yet, so nickname, sex and birthday get fixed starting
        // values. The nickname is the phone number, sex is "1" and birthday is the current time.
        params.put("nickname", phone);
        params.put("sex", "1");
        params.put("birthday", "" + TimeUtils.sk_time_current_time());

        params.put("xmppVersion", "1");
        // Region IDs are sent as empty strings.
        params.put("countryId", "");
        params.put("provinceId", "");
        params.put("cityId", "");
        params.put("areaId", "");
        // Read from a static flag on RegisterActivity, so it reflects whatever that class last
        // set.
        params.put("isSmsRegister", String.valueOf(RegisterActivity.isSmsRegister));
        // deviceInfo
        params.put("apiVersion", "" + DeviceInfoUtil.getVersionCode(mContext));
        params.put("model", DeviceInfoUtil.getModel());
        params.put("osVersion", DeviceInfoUtil.getOsVersion());
        params.put("serial", DeviceInfoUtil.getDeviceId(mContext));
        // location
        double latitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
        double longitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
        String address = MyApplication.getInstance().getBdLocationHelper().getAddress();
        // A coordinate of exactly 0 is treated as unknown and left out, and the address is sent
        // only when it is non-empty.
        if (latitude != 0) {
            params.put("latitude", String.valueOf(latitude));
        }
        if (longitude != 0) {
            params.put("longitude", String.valueOf(longitude));
        }
        if (!TextUtils.isEmpty(address)) {
            params.put("location", address);
        }
        //注册并登录
        HttpUtils.get().url(coreManager.getConfig().USER_REGISTER)
                .params(params)
                .build()
                .execute(new BaseCallback<LoginRegisterResult>(LoginRegisterResult.class) {

                    @Override
                    public void onResponse(ObjectResult<LoginRegisterResult> result) {

                        DialogHelper.dismissProgressDialog();
                        // Only a result code of 1 continues. r then comes from setLoginUser; if it
                        // is false, the server message is shown, or the incomplete-information
                        // string when that message is empty.
                        if (result.getResultCode() == 1) {
                            boolean r = true;
                            if (result.getResultCode() == 1) {
                                r = LoginHelper.setLoginUser(mContext, coreManager, phone, passwrod, result);
                            }
                            if (r) {
                                result.getData().getSettings();
                                // Stores the pay password under the new user's ID before leaving
                                // the page.
                                MyApplication.getInstance().initPayPassword(result.getData().getUserId(), result.getData().getPayPassword());
                                //上传registrationId
                                String pushId = JPushInterface.getRegistrationID(RegisterNext2.this);
                                Log.d("zq", "initOther: push regId = " + pushId);
                                // The registration ID is uploaded only when the push service
                                // already has one, using the access token the login just set.
                                if (!TextUtils.isEmpty(pushId)) {
                                    MyJPushMessageReceiver.putRegId(coreManager.getSelfStatus().accessToken, pushId);
                                }
                                Intent intent = new Intent(mContext, BasicInfoEditActivity.class);
                                intent.putExtra("type", "register");
                                startActivity(intent);
                                // finish() removes this page, so back from the profile editor does
                                // not return to the password form.
                                finish();
                            } else {
                                String msg = result.getResultMsg();
                                if (TextUtils.isEmpty(msg)) {
                                    msg = getString(R.string.tip_incomplete_information);
                                }
                                ToastUtil.showToast(mContext, msg);
                            }
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error only the dialog is closed. No message is shown and
                        // the form stays as filled in.
                        DialogHelper.dismissProgressDialog();

                    }
                });


    }
}
