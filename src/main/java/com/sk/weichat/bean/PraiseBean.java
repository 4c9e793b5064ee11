/*
 * One notification about a user's work, carrying the sender, time, turl, body text, amount and
 * message id, all stored as received.
 */
package com.sk.weichat.bean;

/**
 * 我的作品收到的通知（赞、评论、打赏），time 单位为秒
 */
public class PraiseBean {
    private String userId;
    private String nickname;
    /**
     * Seconds in an int. Multiply as a long before converting: for example, 90 becomes 90 * 1000L
     * = 90000 ms, whereas an int product would overflow for current timestamps.
     */
    private int time;
    private String turl;
    private String body;
    /**
     * The amount is kept as a string, so it is never rounded here.
     */
    private String money;
    private String msgId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
