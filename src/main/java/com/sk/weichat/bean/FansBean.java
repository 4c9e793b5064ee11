/*
 * Plain holder for one follow link between userId and toUserId, with the other side's nickname and
 * a status code.
 */
package com.sk.weichat.bean;

/**
 * 关注/粉丝，status: 2 互相关注，1 已关注，4 可回关，0 未关注
 */
public class FansBean {
    private String userId;
    private String toUserId;
    private String toNickname;
    /**
     * Stored as the raw int received, so a code such as 3, which the class comment does not list,
     * is kept unchanged.
     */
    private int status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToNickname() {
        return toNickname;
    }

    public void setToNickname(String toNickname) {
        this.toNickname = toNickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
