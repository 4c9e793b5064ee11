/*
 * Looks up the stored avatar update time for a user. AvatarHelper passes this time to Glide as the
 * cache signature.
 */
package com.sk.weichat.db.dao;

import android.database.Cursor;

import com.sk.weichat.db.SQLiteHelper;

/**
 * 用户头像的更新时间，用作图片缓存的签名；没有记录时为 ""
 */
public class UserAvatarDao {
    private static UserAvatarDao instance;

    public static synchronized UserAvatarDao getInstance() {
        if (instance == null) {
            instance = new UserAvatarDao();
        }
        return instance;
    }

    public String getUpdateTime(String userId) {
        Cursor cursor = SQLiteHelper.getDatabase().rawQuery("SELECT updateTime FROM user_avatar WHERE userId=?", new String[]{userId});
        try {
            // A row whose updateTime is null also gives "", so callers never get null.
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return "";
    }
}
