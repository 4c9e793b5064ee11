/*
 * Base for activities. It creates a CoreManager before the framework's onCreate, so the shared
 * login state is loaded for the activity and for any restored fragments, and it exposes the token
 * and config from that manager.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sk.weichat.AppConfig;

/**
 * 所有页面的基类，提供登录状态 coreManager 和 mContext
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Simple name of the concrete subclass, e.g. MainActivity.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext = this;
    protected CoreManager coreManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先于 super.onCreate，恢复的 Fragment 也能拿到 coreManager
        coreManager = new CoreManager(this);
        super.onCreate(savedInstanceState);
    }

    public String getToken() {
        // Token read from the shared status, which every CoreManager instance sees.
        return coreManager.getSelfStatus().accessToken;
    }

    public AppConfig getAppconfig() {
        return coreManager.getConfig();
    }
}
