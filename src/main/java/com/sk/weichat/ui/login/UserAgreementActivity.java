/*
 * Shows either the user agreement or the privacy agreement, chosen by the "type" extra. onCreate
 * runs initView before loadData, so type is read and tvAgreement is bound before the request goes
 * out. The response's data is parsed as JSON, and its "userAgreement" HTML is rendered into the
 * text view.
 */
package com.sk.weichat.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户协议展示页
 */
public class UserAgreementActivity extends BaseActivity {

    private TextView tvAgreement;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);

        initView();
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<String, String>();
        // type is sent as received: "1" or "2" when opened from RegisterActivity2, and null when
        // the extra is missing.
        params.put("type", type);

        HttpUtils.get().url(coreManager.getConfig().USER_AGREEMENT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // Any result code other than 1 shows the server message and leaves the
                        // text empty.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(UserAgreementActivity.this, result.getResultMsg());
                            return;
                        }
                        try {
                            JSONObject json = new JSONObject(result.getData());
                            // optString returns an empty string when the key is absent, so the
                            // view shows nothing instead of failing.
                            String userAgreement = json.optString("userAgreement");
                            tvAgreement.setText(Html.fromHtml(userAgreement));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });

    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.tv_title_center);
        // Only "1" gets the user-agreement title; every other value, including null, gets the
        // privacy title.
        if ("1".equals(type)) {
            title.setText("用户协议");
        } else {
            title.setText("用户隐私协议");
        }
        tvAgreement = findViewById(R.id.tvAgreement);
    }
}
