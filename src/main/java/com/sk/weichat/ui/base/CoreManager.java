package com.sk.weichat.ui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.AppConfig;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.UserStatus;
import com.sk.weichat.bean.message.NewFriendMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.standin.ChatServer;

/**
 * 登录的用户、令牌和服务器配置，以及聊天连接
 */
public class CoreManager {
    private static final String SP_NAME = "login_user";
    private static final String KEY_SELF = "self";
    private static final String KEY_TOKEN = "access_token";

    // 全进程共用一份，换了 Application 就从本地重新读
    private static Context sApplication;
    private static User sSelf;
    private static UserStatus sSelfStatus;
    private static AppConfig sConfig;

    private final Context mContext;

    public CoreManager(Context context) {
        mContext = context.getApplicationContext();
        load(mContext);
    }

    private static synchronized void load(Context application) {
        if (application == sApplication) {
            return;
        }
        sApplication = application;
        SharedPreferences sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String self = sp.getString(KEY_SELF, null);
        sSelf = self == null ? null : JSON.parseObject(self, User.class);
        sSelfStatus = new UserStatus();
        sSelfStatus.accessToken = sp.getString(KEY_TOKEN, null);
        sConfig = new AppConfig();
    }

    public static User requireSelf(Context context) {
        CoreManager coreManager = new CoreManager(context);
        if (!coreManager.isLogin()) {
            throw new IllegalStateException("未登录");
        }
        return coreManager.getSelf();
    }

    public static UserStatus requireSelfStatus(Context context) {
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
        return sSelf != null && !TextUtils.isEmpty(sSelfStatus.accessToken);
    }

    /**
     * 保存登录的用户和令牌，新开的页面也能读到
     */
    public void setLoginUser(User self, String accessToken) {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_SELF, JSON.toJSONString(self))
                .putString(KEY_TOKEN, accessToken)
                .apply();
        synchronized (CoreManager.class) {
            sSelf = self;
            sSelfStatus = new UserStatus();
            sSelfStatus.accessToken = accessToken;
        }
    }

    public void logout() {
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().apply();
        synchronized (CoreManager.class) {
            sSelf = null;
            sSelfStatus = new UserStatus();
        }
    }

    /**
     * 新朋友消息先存到本地，再交给聊天服务器
     */
    public void sendNewFriendMessage(String toUserId, NewFriendMessage message) {
        Message stanza = new Message(toUserId, JSON.toJSONString(message));
        stanza.setType(Message.Type.chat);
        stanza.setFrom(sSelf.getUserId());
        stanza.setStanzaId(message.getPacketId());
        ChatServer.send(stanza);
    }

    public void joinMucChat(String roomJid, long timeSend) {
        ChatServer.join(roomJid, timeSend);
    }
}
