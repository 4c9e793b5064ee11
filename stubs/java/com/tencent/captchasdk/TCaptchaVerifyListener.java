// Stands in for the captcha service's TCaptchaVerifyListener (com.tencent.captchasdk).
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {

    void onVerifyCallback(JSONObject jsonObject);
}
