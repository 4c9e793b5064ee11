package com.sk.weichat.db.dao;

import android.database.Cursor;

import com.sk.weichat.bean.Label;
import com.sk.weichat.db.SQLiteHelper;

import java.util.ArrayList;
import java.util.List;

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
}
