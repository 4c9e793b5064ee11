/*
 * Reads and writes the per-account contact table, which holds both friends and group rooms and
 * tells them apart by roomFlag. Every read goes through the private query helper, which maps
 * cursor rows to Friend objects, newest timeSend first. Writes replace whole rows keyed by ownerId
 * and userId. addRooms saves on a new thread inside one transaction and reports back through a
 * Handler. The other methods run on the caller's thread.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人表，每个登录用户（ownerId）一份；群组是 roomFlag 为 1 的行
 */
public class FriendDao {
    private static FriendDao instance;

    public static synchronized FriendDao getInstance() {
        if (instance == null) {
            instance = new FriendDao();
        }
        return instance;
    }

    public Friend getFriend(String ownerId, String friendId) {
        // The key (ownerId, userId) allows at most one row, so the first element is the only
        // match. Returns null when there is none.
        List<Friend> friends = query("ownerId=? AND userId=?", ownerId, friendId);
        return friends.isEmpty() ? null : friends.get(0);
    }

    public List<Friend> getAllFriends(String ownerId) {
        // Returns only person rows whose status equals Friend.STATUS_FRIEND. Rows with any other
        // status stay in the table but are left out.
        return query("ownerId=? AND roomFlag=0 AND status=?", ownerId, String.valueOf(Friend.STATUS_FRIEND));
    }

    public List<Friend> getAllRooms(String ownerId) {
        // Rooms are returned whatever their status.
        return query("ownerId=? AND roomFlag=1", ownerId);
    }

    public void createOrUpdateFriend(Friend friend) {
        ContentValues values = new ContentValues();
        values.put("ownerId", friend.getOwnerId());
        values.put("userId", friend.getUserId());
        values.put("nickName", friend.getNickName());
        values.put("remarkName", friend.getRemarkName());
        values.put("status", friend.getStatus());
        values.put("roomFlag", friend.getRoomFlag());
        values.put("unReadNum", friend.getUnReadNum());
        values.put("timeSend", friend.getTimeSend());
        // CONFLICT_REPLACE rewrites the whole row, so every column takes the value currently on
        // the Friend object. To change one field, load the row with getFriend first, as addRooms
        // and FriendHelper do.
        SQLiteHelper.getDatabase().insertWithOnConflict("friend", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 在后台线程保存服务器返回的群组，完成后在 handler 的线程回调
     */
    public void addRooms(final Handler handler, final String ownerId, final List<MucRoom> rooms, final OnCompleteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = SQLiteHelper.getDatabase();
                // One transaction covers the whole list, so the rooms are committed together. If
                // any save throws, endTransaction rolls every one back and the exception leaves
                // run before the listener is posted.
                db.beginTransaction();
                try {
                    for (MucRoom room : rooms) {
                        // The lookup runs on the same database inside the open transaction. An
                        // existing room keeps its status, unread count and timeSend, and only its
                        // name is refreshed.
                        Friend friend = getFriend(ownerId, room.getJid());
                        if (friend == null) {
                            friend = new Friend();
                            friend.setOwnerId(ownerId);
                            friend.setUserId(room.getJid());
                            friend.setRoomFlag(1);
                            friend.setStatus(Friend.STATUS_FRIEND);
                            // A new room takes its creation time as timeSend, and that time sets
                            // its place in the timeSend DESC order used by query.
                            friend.setTimeSend(room.getCreateTime());
                        }
                        friend.setNickName(room.getName());
                        createOrUpdateFriend(friend);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (listener != null) {
                    // Posted only after the transaction has ended, so the callback sees the saved
                    // rooms. The handler is used only when a listener is given.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted();
                        }
                    });
                }
            }
        }).start();
    }

    public void markUserMessageRead(String ownerId, String friendId) {
        ContentValues values = new ContentValues();
        values.put("unReadNum", 0);
        // Changes only the matching contact row. If there is no such row, nothing changes.
        SQLiteHelper.getDatabase().update("friend", values, "ownerId=? AND userId=?", new String[]{ownerId, friendId});
    }

    private List<Friend> query(String selection, String... args) {
        List<Friend> friends = new ArrayList<>();
        // Sorted newest first by timeSend. The args fill the ? placeholders of selection in order.
        Cursor cursor = SQLiteHelper.getDatabase().query("friend", null, selection, args, null, null, "timeSend DESC");
        try {
            while (cursor.moveToNext()) {
                Friend friend = new Friend();
                friend.setOwnerId(cursor.getString(cursor.getColumnIndexOrThrow("ownerId")));
                friend.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
                friend.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nickName")));
                friend.setRemarkName(cursor.getString(cursor.getColumnIndexOrThrow("remarkName")));
                friend.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                friend.setRoomFlag(cursor.getInt(cursor.getColumnIndexOrThrow("roomFlag")));
                friend.setUnReadNum(cursor.getInt(cursor.getColumnIndexOrThrow("unReadNum")));
                friend.setTimeSend(cursor.getLong(cursor.getColumnIndexOrThrow("timeSend")));
                friends.add(friend);
            }
        } finally {
            cursor.close();
        }
        return friends;
    }
}
