/*
 * One comment on a work, with its author, text, optional reply target, time, like flag and counts,
 * reusing PublicMessage.Count.
 */
package com.sk.weichat.bean.circle;

import android.text.TextUtils;

/**
 * 作品下的评论，回复别人时带有 toUserId、toNickname；time 单位为秒
 */
public class AdComment {
    private String commentId;
    private String userId;
    private String nickName;
    private String body;
    private String toUserId;
    private String toNickname;
    /**
     * Seconds as a long; multiply by 1000 to get the milliseconds that Java date APIs use.
     */
    private long time;
    private int isPraise;
    /**
     * Shares the Count type with works, so comment praise and comment totals use the same getters.
     */
    private PublicMessage.Count count;

    /**
     * True only when toUserId has text. Null and "" both give false, so a comment with only
     * toNickname set still reads as top-level.
     */
    public boolean isReplaySomeBody() {
        return !TextUtils.isEmpty(toUserId);
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public PublicMessage.Count getCount() {
        return count;
    }

    public void setCount(PublicMessage.Count count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Only six fields appear here; toNickname, isPraise and count are left out of the text.
        return "AdComment{commentId='" + commentId + "', userId='" + userId + "', nickName='" + nickName
                + "', body='" + body + "', toUserId='" + toUserId + "', time=" + time + "}";
    }
}
