/*
 * Keeps one SQLiteOpenHelper for the application context and gives every caller the same writable
 * database. The six tables are created the first time the file is opened. Rows in friend,
 * new_friend, chat_message and label have ownerId in their primary key, so each logged-in account
 * keeps its own rows. The user and user_avatar tables are keyed by userId alone and shared across
 * accounts. The DAO classes get the database through getDatabase.
 */
package com.sk.weichat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sk.weichat.MyApplication;

/**
 * 应用的本地数据库：联系人（好友和群组）、新朋友消息、单聊消息、标签、用户、头像更新时间
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**
     * Cached helper. It is replaced only when the application context object changes, so normally
     * one open database serves all calls.
     */
    private static SQLiteHelper instance;
    private final Context mContext;

    private SQLiteHelper(Context context) {
        // Version 1. onCreate runs only when the database file does not exist yet.
        super(context, "weichat.db", null, 1);
        mContext = context;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = MyApplication.getContext();
        // Rebuilds the helper when the context object differs from the one it was built with.
        // Otherwise getWritableDatabase returns the database that is already open. The
        // synchronized method keeps two threads from building two helpers.
        if (instance == null || instance.mContext != context) {
            instance = new SQLiteHelper(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE friend (ownerId TEXT NOT NULL, userId TEXT NOT NULL, nickName TEXT, remarkName TEXT,"
                + " status INTEGER DEFAULT 0, roomFlag INTEGER DEFAULT 0, unReadNum INTEGER DEFAULT 0,"
                + " timeSend INTEGER DEFAULT 0, PRIMARY KEY (ownerId, userId))");
        db.execSQL("CREATE TABLE new_friend (ownerId TEXT NOT NULL, userId TEXT NOT NULL, nickName TEXT, description TEXT,"
                + " fromUserId TEXT, fromUserName TEXT, content TEXT, packetId TEXT, type INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 0, timeSend INTEGER DEFAULT 0, unRead INTEGER DEFAULT 0,"
                + " PRIMARY KEY (ownerId, userId))");
        db.execSQL("CREATE TABLE chat_message (ownerId TEXT NOT NULL, friendId TEXT NOT NULL, packetId TEXT NOT NULL,"
                + " fromUserId TEXT, fromUserName TEXT, content TEXT, type INTEGER DEFAULT 0, mySend INTEGER DEFAULT 0,"
                + " messageState INTEGER DEFAULT 0, timeSend INTEGER DEFAULT 0, PRIMARY KEY (ownerId, friendId, packetId))");
        db.execSQL("CREATE TABLE label (ownerId TEXT NOT NULL, groupId TEXT NOT NULL, groupName TEXT, userIdList TEXT,"
                + " PRIMARY KEY (ownerId, groupId))");
        db.execSQL("CREATE TABLE user (userId TEXT PRIMARY KEY, nickName TEXT, telephone TEXT, description TEXT,"
                + " inviteCode TEXT, approveStatus INTEGER DEFAULT 0, level INTEGER DEFAULT 0, empirical TEXT,"
                + " userType INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE user_avatar (userId TEXT PRIMARY KEY, updateTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
