/*
 * Callback with no arguments. addRooms posts it to its Handler after the rooms are saved.
 */
package com.sk.weichat.db.dao;

public interface OnCompleteListener {
    void onCompleted();
}
