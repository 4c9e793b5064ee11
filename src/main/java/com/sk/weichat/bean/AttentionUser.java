/*
 * Serializable record of another user's nickname, remark name and relationship status, stored and
 * returned without validation.
 */
package com.sk.weichat.bean;

import java.io.Serializable;

/**
 * 我和某个用户的关系，status: 0 陌生人，1 关注，2 好友
 */
public class AttentionUser implements Serializable {
    private String toNickName;
    private String remarkName;
    /**
     * Status is kept as a raw int, so a code outside 0 to 2 is stored unchanged.
     */
    private int status;

    public String getToNickName() {
        return toNickName;
    }

    public void setToNickName(String toNickName) {
        this.toNickName = toNickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
