/*
 * Serializable contact row belonging to ownerId, carrying names, relationship status, unread count
 * and last time. getShowName picks the label to display.
 */
package com.sk.weichat.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 联系人，群组也是一行 Friend（roomFlag == 1，userId 为群的 jid）；
 * status: 2 好友，1 关注，0 陌生人，-1 黑名单
 */
public class Friend implements Serializable {
    /**
     * Equals the friend status code 2, so getStatus() == STATUS_FRIEND tests whether the contact
     * is a friend.
     */
    public static final int STATUS_FRIEND = 2;

    private String ownerId;
    private String userId;
    private String nickName;
    private String remarkName;
    private int status;
    /**
     * A roomFlag of 1 marks a group row whose userId is the room jid; the default of 0 means an
     * ordinary contact.
     */
    private int roomFlag;
    private int unReadNum;
    private long timeSend;

    /**
     * Uses remarkName when it is neither null nor empty. A remark of "Coach" wins, but a remark of
     * "" falls back to nickName, which may itself be null.
     */
    public String getShowName() {
        return TextUtils.isEmpty(remarkName) ? nickName : remarkName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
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

    public int getRoomFlag() {
        return roomFlag;
    }

    public void setRoomFlag(int roomFlag) {
        this.roomFlag = roomFlag;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }
}
