/*
 * Stores one-to-one chat messages per account and per conversation partner, and reads a
 * conversation back as a list in send order. A write skips a row whose key already exists instead
 * of overwriting it, so a message that arrives twice is kept once. The singleton holds no state,
 * and every call goes to the shared database from SQLiteHelper.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊消息，按 ownerId 和对方 friendId 保存
 */
public class ChatMessageDao {
    private static ChatMessageDao instance;

    public static synchronized ChatMessageDao getInstance() {
        if (instance == null) {
            instance = new ChatMessageDao();
        }
        return instance;
    }

    /**
     * 同一个 packetId 的消息只保存一次，已存在时返回 false
     */
    public boolean saveNewSingleChatMessage(String ownerId, String friendId, ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("ownerId", ownerId);
        values.put("friendId", friendId);
        values.put("packetId", message.getPacketId());
        values.put("fromUserId", message.getFromUserId());
        values.put("fromUserName", message.getFromUserName());
        values.put("content", message.getContent());
        values.put("type", message.getType());
        // Stored as 1 or 0. getSingleChatMessages turns it back into a boolean by comparing it
        // with 1.
        values.put("mySend", message.isMySend() ? 1 : 0);
        values.put("messageState", message.getMessageState());
        values.put("timeSend", message.getTimeSend());
        // The key is (ownerId, friendId, packetId), so a packetId counts as a duplicate only
        // within the same account and partner. With CONFLICT_IGNORE the stored row is left
        // unchanged, and the method reports false whenever insert returns -1.
        return SQLiteHelper.getDatabase().insertWithOnConflict("chat_message", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * 和一个好友（或群）的全部消息，按发送时间先后
     */
    public List<ChatMessage> getSingleChatMessages(String ownerId, String friendId) {
        List<ChatMessage> messages = new ArrayList<>();
        // Ordered by timeSend, then by rowid, so messages with the same send time come back in
        // insertion order. For example, two rows both at 1000, inserted as A then B, are returned
        // A, B. An unknown pair gives an empty list.
        Cursor cursor = SQLiteHelper.getDatabase().query("chat_message", null, "ownerId=? AND friendId=?",
                new String[]{ownerId, friendId}, null, null, "timeSend, rowid");
        try {
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage();
                message.setPacketId(cursor.getString(cursor.getColumnIndexOrThrow("packetId")));
                message.setFromUserId(cursor.getString(cursor.getColumnIndexOrThrow("fromUserId")));
                message.setFromUserName(cursor.getString(cursor.getColumnIndexOrThrow("fromUserName")));
                message.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
                message.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                message.setMySend(cursor.getInt(cursor.getColumnIndexOrThrow("mySend")) == 1);
                message.setMessageState(cursor.getInt(cursor.getColumnIndexOrThrow("messageState")));
                message.setTimeSend(cursor.getLong(cursor.getColumnIndexOrThrow("timeSend")));
                messages.add(message);
            }
        } finally {
            // Closed in finally, so the cursor is released even if a column lookup throws.
            cursor.close();
        }
        return messages;
    }
}
