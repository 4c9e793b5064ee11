/*
 * Stores user profiles in the shared user table, keyed by userId alone, so a profile written under
 * one login is visible to any account on the device. saveUserLogin writes the full row, and
 * getUserByUserId maps a row back to a User. updateApproveStatus changes one column in place.
 */
package com.sk.weichat.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sk.weichat.bean.User;
import com.sk.weichat.db.SQLiteHelper;

/**
 * 用户资料，登录用户的资料也存在这里
 */
public class UserDao {
    private static UserDao instance;

    public static synchronized UserDao getInstance() {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    public void saveUserLogin(User user) {
        ContentValues values = new ContentValues();
        values.put("userId", user.getUserId());
        values.put("nickName", user.getNickName());
        values.put("telephone", user.getTelephone());
        values.put("description", user.getDescription());
        values.put("inviteCode", user.getInviteCode());
        values.put("approveStatus", user.getApproveStatus());
        values.put("level", user.getLevel());
        values.put("empirical", user.getEmpirical());
        values.put("userType", user.getUserType());
        // CONFLICT_REPLACE overwrites every column, so fields left unset on the User replace
        // values saved earlier.
        SQLiteHelper.getDatabase().insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public User getUserByUserId(String userId) {
        Cursor cursor = SQLiteHelper.getDatabase().query("user", null, "userId=?", new String[]{userId}, null, null, null);
        try {
            // Returns null when no row has this userId.
            if (!cursor.moveToFirst()) {
                return null;
            }
            User user = new User();
            user.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("userId")));
            user.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nickName")));
            user.setTelephone(cursor.getString(cursor.getColumnIndexOrThrow("telephone")));
            user.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));
            user.setInviteCode(cursor.getString(cursor.getColumnIndexOrThrow("inviteCode")));
            user.setApproveStatus(cursor.getInt(cursor.getColumnIndexOrThrow("approveStatus")));
            user.setLevel(cursor.getInt(cursor.getColumnIndexOrThrow("level")));
            user.setEmpirical(cursor.getString(cursor.getColumnIndexOrThrow("empirical")));
            user.setUserType(cursor.getInt(cursor.getColumnIndexOrThrow("userType")));
            return user;
        } finally {
            cursor.close();
        }
    }

    public void updateApproveStatus(String userId, int approveStatus) {
        ContentValues values = new ContentValues();
        values.put("approveStatus", approveStatus);
        // Changes only approveStatus and keeps the rest of the saved profile. If the user was
        // never saved, no row is created.
        SQLiteHelper.getDatabase().update("user", values, "userId=?", new String[]{userId});
    }
}
