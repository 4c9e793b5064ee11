/*
 * Holds one group's jid, name and creation time.
 */
package com.sk.weichat.bean.message;

/**
 * 群组，jid 为群的聊天 id，createTime 单位为秒
 */
public class MucRoom {
    /**
     * The same value that Friend stores in userId for the group's contact row with roomFlag 1.
     */
    private String jid;
    private String name;
    /**
     * Seconds; multiplying by 1000L gives milliseconds.
     */
    private long createTime;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
