// Stands in for the captcha service's TCaptchaDialog (com.tencent.captchasdk): one button that passes the check.
package com.tencent.captchasdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TCaptchaDialog extends Dialog {

    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String params) {
        super(context);
        setTitle("安全验证");
        Button verify = new Button(context);
        verify.setText("点击完成验证");
        // Any tap passes with a random ticket and randstr, unlike the real service's puzzle; appId
        // and params go unused.
        verify.setOnClickListener(v -> {
            JSONObject result = new JSONObject();
            try {
                result.put("ret", 0);
                result.put("ticket", UUID.randomUUID().toString());
                result.put("randstr", UUID.randomUUID().toString().substring(0, 8));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onVerifyCallback(result);
        });
        setContentView(verify);
    }
}
