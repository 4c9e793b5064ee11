/*
 * Reuses the LoginActivity2 login screen and, once it is built, fills the phone field with the
 * value LoginHelper returns.
 */
package com.sk.weichat.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.ui.login.LoginActivity2;

/**
 * 登录页，填好上次登录的手机号
 */
public class LoginHistoryActivity extends LoginActivity2 {

    public static void start(Context ctx) {
        Intent intent = new Intent(ctx, LoginHistoryActivity.class);
        // NEW_TASK plus CLEAR_TASK removes every existing activity in the task, so Back does not
        // return to earlier screens. NEW_TASK also lets this be called from a non-Activity
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because etPhone exists only once the parent has set up its
        // views.
        etPhone.setText(LoginHelper.getLastPhone(this));
    }
}
