/*
 * Serializable, cloneable profile of one user, including verification status, level, type, the
 * relationship record in friends and the last login position in LoginLog.
 */
package com.sk.weichat.bean;

import java.io.Serializable;

/**
 * 用户资料，approveStatus: 1 已实名认证；userType: 2 公众号
 */
public class User implements Serializable, Cloneable {
    private String userId;
    private String nickName;
    private String telephone;
    private String description;
    private String inviteCode;
    private int approveStatus;
    private int level;
    /**
     * Empirical is held as a string, not a number, so arithmetic requires parsing it first.
     */
    private String empirical;
    /**
     * Compare with 2 to detect the account type noted above; other values are not named here.
     */
    private int userType;
    /**
     * Relationship to this user, using AttentionUser's status codes; null until set.
     */
    private AttentionUser friends;
    private LoginLog loginLog;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getEmpirical() {
        return empirical;
    }

    public void setEmpirical(String empirical) {
        this.empirical = empirical;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public AttentionUser getFriends() {
        return friends;
    }

    public void setFriends(AttentionUser friends) {
        this.friends = friends;
    }

    public LoginLog getLoginLog() {
        return loginLog;
    }

    public void setLoginLog(LoginLog loginLog) {
        this.loginLog = loginLog;
    }

    /**
     * 最近一次登录的位置
     */
    public static class LoginLog implements Serializable {
        /**
         * Doubles default to 0.0, so an unset position reads as 0, 0 rather than as missing.
         */
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
