/*
 * Edits the login user's nickname. save() rejects a blank name, posts the new one to the
 * user-update endpoint, and on success writes it into the locally held user. The "type" extra
 * "register" changes the title, and after a successful save it opens the registration-success page
 * before this page closes.
 */
package com.sk.weichat.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.login.RegisterSuccessActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 编辑基本资料；注册后(type=register)保存完进入注册成功页
 */
public class BasicInfoEditActivity extends BaseActivity {
    private EditText etNickName;
    /**
     * Set once in onCreate from the "type" extra; read again in the response callback.
     */
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info_edit);
        isRegister = "register".equals(getIntent().getStringExtra("type"));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.tv_title_center);
        title.setText(isRegister ? "完善资料" : "编辑资料");
        etNickName = findViewById(R.id.etNickName);
        etNickName.setText(coreManager.getSelf().getNickName());
        findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        final String nickName = etNickName.getText().toString().trim();
        // Whitespace-only input trims to empty and is rejected before any request is made.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showToast(mContext, "昵称不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("nickname", nickName);
        HttpUtils.post().url(coreManager.getConfig().USER_UPDATE)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {

                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        // Any result code other than 1 shows the server message and keeps the page
                        // open.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            return;
                        }
                        // The cached user is updated and re-saved with the current token, so later
                        // getSelf calls see the new nickname without another fetch.
                        User self = coreManager.getSelf();
                        self.setNickName(nickName);
                        coreManager.setLoginUser(self, coreManager.getSelfStatus().accessToken);
                        // In the register flow the success page is started before this one
                        // finishes; otherwise the page simply closes.
                        if (isRegister) {
                            startActivity(new Intent(mContext, RegisterSuccessActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network errors only show a toast; the page stays open so the user can
                        // save again.
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }
}
