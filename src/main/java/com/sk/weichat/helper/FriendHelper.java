/*
 * Writes the server's view of a relationship into the local contact table. It reads the existing
 * row first, so only the status and remark name change on that row.
 */
package com.sk.weichat.helper;

import android.text.TextUtils;

import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.NewFriendDao;

/**
 * 本地联系人与服务器关系的同步
 */
public class FriendHelper {

    /**
     * 对方同意或已添加后，把本地联系人置为好友
     */
    public static void addFriendExtraOperation(String ownerId, String friendId) {
        // An existing row keeps its other fields. A new row takes its nickname from the new-friend
        // record, which may be null.
        Friend friend = FriendDao.getInstance().getFriend(ownerId, friendId);
        if (friend == null) {
            friend = new Friend();
            friend.setOwnerId(ownerId);
            friend.setUserId(friendId);
            friend.setNickName(NewFriendDao.getInstance().getNickName(ownerId, friendId));
        }
        friend.setStatus(Friend.STATUS_FRIEND);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    /**
     * 按服务器返回的关系更新本地联系人，有变化时返回 true
     *
     * @param attentionUser 为空表示陌生人
     */
    public static boolean updateFriendRelationship(String ownerId, String userId, AttentionUser attentionUser) {
        int status = attentionUser == null ? 0 : attentionUser.getStatus();
        String remarkName = attentionUser == null ? null : attentionUser.getRemarkName();
        Friend friend = FriendDao.getInstance().getFriend(ownerId, userId);
        if (friend == null) {
            // status is 0 whenever attentionUser is null, so past this check a new row always has
            // a non-null attentionUser to supply its nickname.
            if (status == 0) {
                return false;
            }
            friend = new Friend();
            friend.setOwnerId(ownerId);
            friend.setUserId(userId);
            friend.setNickName(attentionUser.getToNickName());
        } else if (friend.getStatus() == status && TextUtils.equals(friend.getRemarkName(), remarkName)) {
            return false;
        }
        friend.setStatus(status);
        friend.setRemarkName(remarkName);
        FriendDao.getInstance().createOrUpdateFriend(friend);
        return true;
    }
}
