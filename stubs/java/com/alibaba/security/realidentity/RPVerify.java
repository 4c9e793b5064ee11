// Stands in for the real-name verification service's RPVerify (com.alibaba.security.realidentity): every check passes.
package com.alibaba.security.realidentity;

import android.content.Context;

public class RPVerify {

    public static void start(Context context, String token, RPEventListener listener) {
        listener.onFinish(RPResult.AUDIT_PASS, "1", RPResult.AUDIT_PASS.message);
    }
}
