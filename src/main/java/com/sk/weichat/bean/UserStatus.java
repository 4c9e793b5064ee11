/*
 * Mutable holder whose single public field is the current access token.
 */
package com.sk.weichat.bean;

/**
 * 当前登录用户的登录状态（CoreManager.getSelfStatus()）
 */
public class UserStatus {
    public String accessToken;
}
