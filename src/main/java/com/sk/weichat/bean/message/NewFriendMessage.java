/*
 * Models one new-friend exchange and builds outgoing ones. Both public createWillSendMessage
 * overloads take the recipient from either a User or a received NewFriendMessage and delegate to
 * the private builder. The builder fills in the sender, recipient, type, content, a fresh packet
 * id and the send time. Fields the builder leaves alone, such as description and status, keep
 * their defaults of null and 0.
 */
package com.sk.weichat.bean.message;

import com.sk.weichat.bean.User;
import com.sk.weichat.util.TimeUtils;

import java.io.Serializable;
import java.util.UUID;

/**
 * 新朋友消息（打招呼、验证、同意），既是服务器返回的好友请求，也是本地记录和发给对方的消息；
 * ownerId 为当前用户，userId、nickName 为对方；type: 500 打招呼，501 通过验证，508 验证请求；
 * status: 2 已添加，其他为待处理
 */
public class NewFriendMessage implements Serializable {
    private String ownerId;
    private String userId;
    private String nickName;
    private String description;
    private String fromUserId;
    private String fromUserName;
    private String content;
    private String packetId;
    private int type;
    /**
     * The default of 0 is one of the pending values, so a freshly built message counts as not yet
     * added.
     */
    private int status;
    private long timeSend;

    public static NewFriendMessage createWillSendMessage(User self, int type, String content, User to) {
        // Reads the target's id and nickname, so a null to throws a NullPointerException; self
        // must be non-null as well.
        return createWillSendMessage(self, type, content, to.getUserId(), to.getNickName());
    }

    public static NewFriendMessage createWillSendMessage(User self, int type, String content, NewFriendMessage to) {
        // Takes the recipient from another message's userId and nickName, which name the other
        // party, so the new message is addressed back to that party.
        return createWillSendMessage(self, type, content, to.getUserId(), to.getNickName());
    }

    private static NewFriendMessage createWillSendMessage(User self, int type, String content, String toUserId, String toNickName) {
        NewFriendMessage message = new NewFriendMessage();
        // ownerId and fromUserId both become the sender, so the local copy is owned by the sending
        // user.
        message.setOwnerId(self.getUserId());
        message.setUserId(toUserId);
        message.setNickName(toNickName);
        message.setFromUserId(self.getUserId());
        message.setFromUserName(self.getNickName());
        message.setType(type);
        message.setContent(content);
        // A random UUID's 36 characters minus its four dashes leave 32 hex characters.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        // The send time comes from TimeUtils when the message is built, not when it is actually
        // transmitted.
        message.setTimeSend(TimeUtils.sk_time_current_time());
        return message;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimeSend() {
        return timeSend;
    }

    public void setTimeSend(long timeSend) {
        this.timeSend = timeSend;
    }
}
