/*
 * Wraps one private SharedPreferences file that holds the logged-in user's id, phone number and
 * access token. Each getInstance call builds a new wrapper over the same file, and writes use
 * apply, so they are saved asynchronously.
 */
package com.sk.weichat.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前登录用户的信息，退出登录时清除
 */
public class UserSp {
    private SharedPreferences mSp;

    private UserSp(Context context) {
        // The application context keeps the wrapper from holding on to an Activity.
        mSp = context.getApplicationContext().getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
    }

    public static UserSp getInstance(Context context) {
        return new UserSp(context);
    }

    public String getUserId(String defaultValue) {
        return mSp.getString("user_id", defaultValue);
    }

    public void setUserId(String value) {
        mSp.edit().putString("user_id", value).apply();
    }

    public void setTelephone(String value) {
        mSp.edit().putString("telephone", value).apply();
    }

    public String getAccessToken(String defaultValue) {
        return mSp.getString("access_token", defaultValue);
    }

    public void setAccessToken(String value) {
        mSp.edit().putString("access_token", value).apply();
    }

    public void clearUserInfo() {
        // Removes every key in this file, not only the ones written here.
        mSp.edit().clear().apply();
    }
}
