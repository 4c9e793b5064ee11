/*
 * Keeps the single Application instance in a static field so static code can reach it as a
 * context, and creates a shared LocationHelper lazily on first request.
 */
package com.sk.weichat;

import android.app.Application;
import android.content.Context;

import com.sk.weichat.util.LocationHelper;
import com.sk.weichat.util.PreferenceUtils;

public class MyApplication extends Application {
    private static MyApplication INSTANCE;
    /**
     * 1 表示被迫下线（如修改密码后需要重新登录）
     */
    public int mUserStatus;
    private LocationHelper mLocationHelper;

    public static MyApplication getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return INSTANCE;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the static getters work from this point on;
        // before it, they return null.
        INSTANCE = this;
    }

    public LocationHelper getBdLocationHelper() {
        if (mLocationHelper == null) {
            mLocationHelper = new LocationHelper(this);
        }
        return mLocationHelper;
    }

    /**
     * 记录该用户是否已设置支付密码，payPassword 为 1 表示已设置
     */
    public void initPayPassword(String userId, int payPassword) {
        // The key is the prefix plus userId. User 42 with payPassword 1 stores true under
        // isPayPasswordSet42, and any other value stores false.
        PreferenceUtils.putBoolean(this, "isPayPasswordSet" + userId, payPassword == 1);
    }
}
