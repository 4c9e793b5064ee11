/*
 * Saves a successful login or registration into CoreManager, remembers the phone number used, and
 * announces logout by broadcast.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sk.weichat.bean.LoginRegisterResult;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtils;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

/**
 * 登录状态的保存和退出
 */
public class LoginHelper {
    public static final String ACTION_LOGOUT = "com.client.kuaiyu.action.logout";

    /**
     * 保存注册或登录返回的用户和令牌，数据不全时不保存并返回 false
     */
    public static boolean setLoginUser(Context context, CoreManager coreManager, String telephone, String password,
                                       ObjectResult<LoginRegisterResult> result) {
        LoginRegisterResult data = result == null ? null : result.getData();
        // Nothing is saved unless the userId and token are present. A null result also gives
        // false.
        if (data == null || TextUtils.isEmpty(data.getUserId()) || TextUtils.isEmpty(data.getAccessToken())) {
            return false;
        }
        User user = new User();
        user.setUserId(data.getUserId());
        user.setNickName(data.getNickName());
        user.setInviteCode(data.getInviteCode());
        user.setApproveStatus(data.getApproveStatus());
        // 手机号带区号保存
        user.setTelephone(PreferenceUtils.getInt(context, "areCode", 86) + telephone);
        coreManager.setLoginUser(user, data.getAccessToken());
        // Stored without the area code, after the user has been handed to CoreManager.
        PreferenceUtils.putString(context, "last_login_phone", telephone);
        return true;
    }

    /**
     * 上次登录的手机号（不带区号），退出登录后也保留
     */
    public static String getLastPhone(Context context) {
        return PreferenceUtils.getString(context, "last_login_phone", "");
    }

    public static void broadcastLogout(Context context) {
        context.sendBroadcast(new Intent(ACTION_LOGOUT));
    }

    public static boolean isUserValidation(User user) {
        // Valid means the user is non-null and has a non-empty userId.
        return user != null && !TextUtils.isEmpty(user.getUserId());
    }
}
