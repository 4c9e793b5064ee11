/*
 * Sends the push registration id and the access token to the PUSH_REG_ID address from the app
 * config, with the device marked as android. The call is asynchronous and both callbacks are
 * empty, so a failed upload is neither reported nor retried.
 */
package com.sk.weichat.xmpp.helloDemon;

import com.sk.weichat.MyApplication;
import com.sk.weichat.ui.base.CoreManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 极光推送
 */
public class MyJPushMessageReceiver {

    /**
     * 把推送的 registrationId 传给服务器，推送消息时用
     */
    public static void putRegId(String accessToken, String regId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("regId", regId);
        params.put("deviceId", "android");
        HttpUtils.post().url(CoreManager.requireConfig(MyApplication.getContext()).PUSH_REG_ID)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }
}
