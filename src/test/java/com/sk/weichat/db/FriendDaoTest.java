/*
 * Robolectric tests of FriendDao and the pinyin sort helpers, run against the app's own database
 * through MyApplication. The first test stores friend rows for two owners plus a room, which is
 * added on a background path that reports back through a main-looper Handler. It then checks which
 * rows the friend, room and single-friend lookups return. The second test builds sort models from
 * names and checks the order BaseComparator puts them in.
 */
package com.sk.weichat.db;

import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.sortlist.BaseComparator;
import com.sk.weichat.sortlist.BaseSortModel;
import com.sk.weichat.sortlist.PingYinUtil;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class FriendDaoTest {

    /**
     * This fills only the owner, user id, nickname and status; the other Friend fields keep their
     * defaults.
     */
    private static Friend friend(String ownerId, String userId, String nickName, int status) {
        Friend friend = new Friend();
        friend.setOwnerId(ownerId);
        friend.setUserId(userId);
        friend.setNickName(nickName);
        friend.setStatus(status);
        return friend;
    }

    @Test
    public void friendListHoldsOnlyTheOwnersFriendsNotRoomsOrStrangers() throws Exception {
        FriendDao dao = FriendDao.getInstance();
        // There are three rows: a friend of "me", a status-1 row of "me", and a friend of "other".
        dao.createOrUpdateFriend(friend("me", "u1", "张三", Friend.STATUS_FRIEND));
        dao.createOrUpdateFriend(friend("me", "u2", "李四", 1));
        dao.createOrUpdateFriend(friend("other", "u3", "王五", Friend.STATUS_FRIEND));
        MucRoom room = new MucRoom();
        room.setJid("room1");
        room.setName("群");
        // A one-element array lets the callback lambda set the flag. The loop keeps idling the
        // main looper, the one the given Handler runs on, so that anything posted to it gets to
        // run; if the callback is never called, the loop never ends.
        final boolean[] done = new boolean[1];
        dao.addRooms(new Handler(Looper.getMainLooper()), "me", Collections.singletonList(room), () -> done[0] = true);
        while (!done[0]) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Only u1 is returned: u2's status 1 row is left out, as are the other owner's row and the
        // room.
        List<Friend> friends = dao.getAllFriends("me");
        assertEquals(1, friends.size());
        assertEquals("u1", friends.get(0).getUserId());
        assertEquals("room1", dao.getAllRooms("me").get(0).getUserId());
        // Lookups are per owner, so u3, stored under "other", is not found for "me".
        assertNull(dao.getFriend("me", "u3"));
    }

    @Test
    public void namesSortByPinyinWithOthersLast() {
        List<BaseSortModel<String>> models = new ArrayList<>();
        for (String name : Arrays.asList("张三", "#", "阿明", "bob")) {
            BaseSortModel<String> model = new BaseSortModel<>();
            // "#" is kept as is. Every other name is converted, and its first character becomes
            // the first letter the comparator uses.
            String pinyin = name.equals("#") ? "#" : PingYinUtil.getPingYin(name);
            model.setBean(name);
            model.setFirstLetter(pinyin.substring(0, 1));
            model.setWholeSpell(pinyin);
            models.add(model);
        }
        Collections.sort(models, new BaseComparator<String>());
        assertEquals("ZS", PingYinUtil.converterToFirstSpell("张三"));
        // The Latin and pinyin names sort alphabetically (阿明 A, bob B, 张三 Z), and the "#" name
        // comes last.
        assertEquals(Arrays.asList("阿明", "bob", "张三", "#"),
                Arrays.asList(models.get(0).getBean(), models.get(1).getBean(), models.get(2).getBean(), models.get(3).getBean()));
    }
}
