/*
 * Posts a text-only moment by taking over the release button of the ReleaseDynamicActivity screen,
 * while every other click goes to the parent. It reads and trims the content field and sends it
 * with the current token to the message-add endpoint. A progress dialog shows until the reply or
 * an error arrives, and success closes the page.
 */
package com.sk.weichat.ui.circle.range;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sk.weichat.R;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.releaseActivity.ReleaseDynamicActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 发布动态：ReleaseDynamicActivity 的页面，发布按钮把文字发出去
 */
public class SendShuoshuoActivity extends ReleaseDynamicActivity {

    @Override
    public void onClick(View v) {
        // Only tvRelease is handled here; every other view keeps the parent's behaviour.
        if (v.getId() != R.id.tvRelease) {
            super.onClick(v);
            return;
        }
        String text = ((EditText) findViewById(R.id.etContent)).getText().toString().trim();
        // Input made only of whitespace trims to empty and is rejected before any request is made.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToast(mContext, "请输入内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // type and flag are fixed values sent with every post.
        params.put("type", "1");
        params.put("flag", "3");
        params.put("text", text);
        // The dialog is dismissed on both the response path and the error path.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        HttpUtils.get().url(coreManager.getConfig().MSG_ADD_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        DialogHelper.dismissProgressDialog();
                        // Code 1 is success; the page closes only then, so a failed post keeps the
                        // typed text.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "发布成功");
                            finish();
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        // A network failure keeps the page open with its text.
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }
}
