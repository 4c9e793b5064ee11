/*
 * Keeps the logged-in user, token and AppConfig in static fields shared by every instance. They
 * are loaded from UserSp and the user table the first time an application context is seen. Login
 * and logout write both the preferences and those fields under the class lock, so all instances
 * see the same state. Messages are saved to the local database first and then sent as chat stanzas
 * through ChatServer. Receiving scans the stanzas ChatServer holds and copies those meant for this
 * user into the database.
 */
package com.sk.weichat.ui.base;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.AppConfig;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.UserStatus;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.NewFriendDao;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.sp.UserSp;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.standin.ChatServer;

/**
 * 登录的用户、令牌和服务器配置，以及聊天连接
 */
public class CoreManager {
    // 全进程共用一份，换了 Application 就从本地重新读
    private static Context sApplication;
    /**
     * Null when no user id is stored; otherwise it is whatever the user table returns for that id.
     */
    private static User sSelf;
    private static UserStatus sSelfStatus;
    private static AppConfig sConfig;

    private final Context mContext;

    public CoreManager(Context context) {
        // load compares the application context, so every activity in one process shares a single
        // loaded state.
        mContext = context.getApplicationContext();
        load(mContext);
    }

    private static synchronized void load(Context application) {
        // Already loaded for this application, so repeated constructions do not reread the
        // preferences or overwrite a login set since.
        if (application == sApplication) {
            return;
        }
        sApplication = application;
        UserSp sp = UserSp.getInstance(application);
        String userId = sp.getUserId(null);
        sSelf = userId == null ? null : UserDao.getInstance().getUserByUserId(userId);
        sSelfStatus = new UserStatus();
        sSelfStatus.accessToken = sp.getAccessToken(null);
        // A new config is created on each load.
        sConfig = new AppConfig();
    }

    /**
     * Throws IllegalStateException instead of returning null when nobody is logged in.
     */
    public static User requireSelf(Context context) {
        CoreManager coreManager = new CoreManager(context);
        if (!coreManager.isLogin()) {
            throw new IllegalStateException("未登录");
        }
        return coreManager.getSelf();
    }

    public static UserStatus requireSelfStatus(Context context) {
        // Called only for its check, which throws when nobody is logged in.
        requireSelf(context);
        return sSelfStatus;
    }

    public static UserStatus getSelfStatus(Context context) {
        return new CoreManager(context).getSelfStatus();
    }

    public static AppConfig requireConfig(Context context) {
        return new CoreManager(context).getConfig();
    }

    public User getSelf() {
        return sSelf;
    }

    public UserStatus getSelfStatus() {
        return sSelfStatus;
    }

    public AppConfig getConfig() {
        return sConfig;
    }

    public boolean isLogin() {
        // Both a user and a non-empty token are needed; if either is missing, the user counts as
        // logged out.
        return sSelf != null && !TextUtils.isEmpty(sSelfStatus.accessToken);
    }

    /**
     * 保存登录的用户和令牌，新开的页面也能读到
     */
    public void setLoginUser(User self, String accessToken) {
        // Persists to the database and preferences first; the static fields change last, under the
        // class lock.
        UserDao.getInstance().saveUserLogin(self);
        UserSp sp = UserSp.getInstance(mContext);
        sp.setUserId(self.getUserId());
        sp.setTelephone(self.getTelephone());
        sp.setAccessToken(accessToken);
        // This is the same lock load uses, so a load and a login cannot interleave their field
        // writes.
        synchronized (CoreManager.class) {
            sSelf = self;
            sSelfStatus = new UserStatus();
            sSelfStatus.accessToken = accessToken;
        }
    }

    public void logout() {
        // Clears the stored id and token, so the next process start also loads as logged out.
        UserSp.getInstance(mContext).clearUserInfo();
        synchronized (CoreManager.class) {
            sSelf = null;
            // The fresh status carries no token from the old session.
            sSelfStatus = new UserStatus();
        }
    }

    /**
     * 新朋友消息先存到本地，再交给聊天服务器
     */
    public void sendNewFriendMessage(String toUserId, NewFriendMessage message) {
        // The local save comes first, so the record exists even if sending throws.
        NewFriendDao.getInstance().createOrUpdateNewFriend(message);
        // The body is the whole message as JSON; receiveChatMessages parses it back with the same
        // library.
        Message stanza = new Message(toUserId, JSON.toJSONString(message));
        stanza.setType(Message.Type.chat);
        // A user must be logged in, since sSelf is read here.
        stanza.setFrom(sSelf.getUserId());
        // The stanza id reuses the message's packet id.
        stanza.setStanzaId(message.getPacketId());
        ChatServer.send(stanza);
    }

    /**
     * 聊天消息先存到本地，再交给聊天服务器；toUserId 是好友或群的 jid
     */
    public void sendChatMessage(String toUserId, ChatMessage message) {
        // Saved under this user and toUserId before the stanza goes out.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(sSelf.getUserId(), toUserId, message);
        Message stanza = new Message(toUserId, JSON.toJSONString(message));
        stanza.setType(Message.Type.chat);
        stanza.setFrom(sSelf.getUserId());
        stanza.setStanzaId(message.getPacketId());
        ChatServer.send(stanza);
    }

    /**
     * 把聊天服务器上这个好友发给我的（或群里别人发的）消息收到本地；新朋友消息（type 500 起）不在其中
     */
    public void receiveChatMessages(String friendId) {
        Friend friend = FriendDao.getInstance().getFriend(sSelf.getUserId(), friendId);
        // Walks each stanza in ChatServer.getSent() and keeps only those belonging to this
        // conversation.
        for (Stanza stanza : ChatServer.getSent()) {
            // Direct message: addressed to me and sent by friendId.
            boolean fromFriend = sSelf.getUserId().equals(stanza.getTo()) && friendId.equals(stanza.getFrom());
            // Group message: friendId is a room (roomFlag 1), the stanza went to that room, and
            // someone other than me sent it.
            boolean inRoom = friend != null && friend.getRoomFlag() == 1 && friendId.equals(stanza.getTo()) && !sSelf.getUserId().equals(stanza.getFrom());
            if (stanza instanceof Message && (fromFriend || inRoom)) {
                ChatMessage message = JSON.parseObject(((Message) stanza).getBody(), ChatMessage.class);
                // Only types below 500 are stored, e.g. 499 is kept and 500 is dropped.
                if (message.getType() < 500) {
                    // Marked as not sent by me, so it is saved as the friend's message.
                    message.setMySend(false);
                    ChatMessageDao.getInstance().saveNewSingleChatMessage(sSelf.getUserId(), friendId, message);
                }
            }
        }
    }

    public void joinMucChat(String roomJid, long timeSend) {
        ChatServer.join(roomJid, timeSend);
    }
}
