/*
 * Carries one int, the outcome type of an add or follow request.
 */
package com.sk.weichat.bean;

/**
 * 加好友/关注的结果，type: 1、3 直接成为好友，2、4 需要验证，5 被拒绝
 */
public class AddAttentionResult {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
