// Stands in for the face verification service's IdentityPlatform (com.aliyun.identity): every check passes.
package com.aliyun.identity.platform.api;

import android.content.Context;
import android.os.Build;

import java.util.Map;

public class IdentityPlatform {
    private static final IdentityPlatform INSTANCE = new IdentityPlatform();

    public static IdentityPlatform getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here; the real SDK sets itself up in install.
     */
    public void install(Context context) {
    }

    /** The device description the service asks for before a check. */
    public static String getMetaInfo(Context context) {
        return "{\"deviceType\":\"android\",\"osVersion\":\"" + Build.VERSION.RELEASE + "\"}";
    }

    public void faceDetect(String certifyId, Map<String, Object> extParams, IdentityCallback callback) {
        IdentityResponse response = new IdentityResponse();
        response.code = 1000;
        response.message = "认证通过";
        callback.response(response);
    }
}
