/*
 * Keeps each account's friend labels. Each row holds a label name and its members as one
 * comma-joined userId string. getFriendLabelList finds the labels that contain one friend by
 * matching the whole id inside that string. setFriendLabels rewrites every label of the account so
 * the friend ends up in one label per requested name and in no other. It inserts new rows for
 * names that are not yet present.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sk.weichat.bean.Label;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * 好友标签，userIdList 为以逗号分隔的成员 userId
 */
public class LabelDao {
    private static LabelDao instance;

    public static synchronized LabelDao getInstance() {
        if (instance == null) {
            instance = new LabelDao();
        }
        return instance;
    }

    public List<Label> getFriendLabelList(String ownerId, String friendId) {
        List<Label> labels = new ArrayList<>();
        // Both the list and the id are wrapped in commas before LIKE, so only whole ids match. For
        // the list "12,345", friendId "34" gives ",12,345," against "%,34,%" and is not found,
        // while "345" is found.
        Cursor cursor = SQLiteHelper.getDatabase().rawQuery("SELECT groupId, groupName, userIdList FROM label"
                + " WHERE ownerId=? AND (',' || userIdList || ',') LIKE ('%,' || ? || ',%')", new String[]{ownerId, friendId});
        try {
            while (cursor.moveToNext()) {
                Label label = new Label();
                label.setGroupId(cursor.getString(0));
                label.setGroupName(cursor.getString(1));
                label.setUserIdList(cursor.getString(2));
                labels.add(label);
            }
        } finally {
            cursor.close();
        }
        return labels;
    }

    /**
     * 把好友放进这些名字的标签（没有的就新建），并移出其他标签
     */
    public void setFriendLabels(String ownerId, String friendId, List<String> groupNames) {
        SQLiteDatabase db = SQLiteHelper.getDatabase();
        List<String> missing = new ArrayList<>(groupNames);
        Cursor cursor = db.rawQuery("SELECT groupId, groupName, userIdList FROM label WHERE ownerId=?", new String[]{ownerId});
        try {
            while (cursor.moveToNext()) {
                List<String> members = new ArrayList<>();
                // An empty or null list gives no members, not one empty id.
                if (!TextUtils.isEmpty(cursor.getString(2))) {
                    members.addAll(Arrays.asList(cursor.getString(2).split(",")));
                }
                members.remove(friendId);
                // remove takes the name out of missing, so only the first label with that name
                // gets the friend, and that name is not inserted again below. Example: with list
                // "a,b" and friend "b", a requested label keeps "a,b" and any other label becomes
                // "a".
                if (missing.remove(cursor.getString(1))) {
                    members.add(friendId);
                }
                ContentValues values = new ContentValues();
                values.put("userIdList", TextUtils.join(",", members));
                // Every label of the account is written back, whether it changed or not.
                db.update("label", values, "ownerId=? AND groupId=?", new String[]{ownerId, cursor.getString(0)});
            }
        } finally {
            cursor.close();
        }
        for (String groupName : missing) {
            ContentValues values = new ContentValues();
            values.put("ownerId", ownerId);
            // New label ids are random UUIDs with the dashes removed.
            values.put("groupId", UUID.randomUUID().toString().replace("-", ""));
            values.put("groupName", groupName);
            values.put("userIdList", friendId);
            db.insert("label", null, values);
        }
    }
}
