package com.sk.weichat.ui.account;

/**
 * 注册方式
 */
public class RegisterActivity {
    // 1 表示用短信验证码注册
    public static int isSmsRegister = 1;
}
