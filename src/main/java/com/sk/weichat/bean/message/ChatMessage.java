/*
 * One chat message record whose content meaning depends on its type, with sender, direction,
 * delivery state and send time.
 */
package com.sk.weichat.bean.message;

/**
 * 单聊消息，type: 1 文本，2 图片（content 为文件路径），3 链接，4 转账，5 红包，6 借条（后三种 content 为 {id, text}）；
 * messageState: 0 发送中，1 已送达
 */
public class ChatMessage {
    /**
     * The identifier of the message packet. NewFriendMessage builds its own as a dashless UUID,
     * but nothing here enforces a format.
     */
    private String packetId;
    private String fromUserId;
    private String fromUserName;
    private String content;
    private int type;
    /**
     * False by default, so a new message counts as not sent by this user until this is set.
     */
    private boolean mySend;
    /**
     * Starts at 0, the sending state listed above, when a message is constructed.
     */
    private int messageState;
    /**
     * Stored as a long; this class does not fix a unit.
     */
    private long timeSend;

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isMySend() {
        return mySend;
    }

    public void setMySend(boolean mySend) {
        this.mySend = mySend;
    }

    public int getMessageState() {
        return messageState;
    }

    public void setMessageState(int messageState) {
        this.messageState = messageState;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }
}
