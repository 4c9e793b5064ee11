/*
 * Holds the fields returned by login or registration, including the access token, invite code,
 * approval status and a free-form settings map.
 */
package com.sk.weichat.bean;

import java.util.Map;

/**
 * 注册/登录返回的数据，payPassword: 1 已设置支付密码
 */
public class LoginRegisterResult {
    private String userId;
    private String nickName;
    private String accessToken;
    /**
     * An int rather than a boolean. MyApplication.initPayPassword takes this same form and treats
     * only 1 as set, so 0 and 2 both mean not set.
     */
    private int payPassword;
    private String inviteCode;
    /**
     * A raw int; User documents 1 as verified.
     */
    private int approveStatus;
    /**
     * Values are untyped Objects, so readers must check and cast each entry; the map is null until
     * set.
     */
    private Map<String, Object> settings;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public Map<String, Object> getSettings() {
        return settings;
    }

    public void setSettings(Map<String, Object> settings) {
        this.settings = settings;
    }
}
