/*
 * Keeps one new-friend record per account and other user. Each write replaces the previous record,
 * so only the latest request or reply is kept. Read state lives in the unRead column. The badge
 * count cleared by resetAllNewFriendUnRead lives in preferences, so clearing one does not clear
 * the other.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.db.SQLiteHelper;
import com.sk.weichat.util.PreferenceUtils;

/**
 * 新朋友消息（打招呼、验证、同意）的记录，每个 ownerId 和对方 userId 一条
 */
public class NewFriendDao {
    private static NewFriendDao instance;

    public static synchronized NewFriendDao getInstance() {
        if (instance == null) {
            instance = new NewFriendDao();
        }
        return instance;
    }

    public void createOrUpdateNewFriend(NewFriendMessage message) {
        ContentValues values = new ContentValues();
        values.put("ownerId", message.getOwnerId());
        values.put("userId", message.getUserId());
        values.put("nickName", message.getNickName());
        values.put("description", message.getDescription());
        values.put("fromUserId", message.getFromUserId());
        values.put("fromUserName", message.getFromUserName());
        values.put("content", message.getContent());
        values.put("packetId", message.getPacketId());
        values.put("type", message.getType());
        values.put("status", message.getStatus());
        values.put("timeSend", message.getTimeSend());
        // 对方发来的消息为未读
        values.put("unRead", message.getOwnerId().equals(message.getFromUserId()) ? 0 : 1);
        // Replacing on the (ownerId, userId) key overwrites all columns of any earlier record for
        // that user.
        SQLiteHelper.getDatabase().insertWithOnConflict("new_friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 保存这条消息，并把和对方的状态置为 state（如 2 已同意）
     */
    public void ascensionNewFriend(NewFriendMessage message, int state) {
        // The status is set on the caller's object, so that object carries the new state after the
        // call.
        message.setStatus(state);
        createOrUpdateNewFriend(message);
    }

    public void changeNewFriendState(String userId, int state) {
        ContentValues values = new ContentValues();
        values.put("status", state);
        // Matches on userId alone, so the record for that user changes under every ownerId in the
        // table.
        SQLiteHelper.getDatabase().update("new_friend", values, "userId=?", new String[]{userId});
    }

    public void markNewFriendRead(String ownerId) {
        ContentValues values = new ContentValues();
        values.put("unRead", 0);
        // Clears unRead on all of this account's records at once.
        SQLiteHelper.getDatabase().update("new_friend", values, "ownerId=?", new String[]{ownerId});
    }

    /**
     * 清除新朋友的未读数（通讯录里新朋友的角标）
     */
    public void resetAllNewFriendUnRead(String ownerId) {
        // Resets only the preference counter. The unRead column is not touched.
        PreferenceUtils.putInt(MyApplication.getContext(), "new_contacts_number" + ownerId, 0);
    }

    /**
     * 新朋友记录里对方的昵称，没有记录时为 null
     */
    public String getNickName(String ownerId, String userId) {
        Cursor cursor = SQLiteHelper.getDatabase().rawQuery("SELECT nickName FROM new_friend WHERE ownerId=? AND userId=?",
                new String[]{ownerId, userId});
        try {
            // Also returns null when the stored nickname is null.
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
