package com.sk.weichat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.server.Social.FriendRequest;
import com.sk.weichat.server.Social.Room;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contacts: user and group search, friend requests, friends, follows and fans, group rooms.
 */
class SocialApi {
    private final State state;
    private final Social social;

    SocialApi(StandInServer server) {
        state = server.state;
        social = state.social;
        server.login("USER_NEAR", this::searchUsers);
        server.login("GROUP_SEARCH", this::searchRooms);
        server.login("MEWFRIENDS", this::requests);
        server.login("NEWFRIEND_RECO", this::recommend);
        server.login("FRIENDS_ATTENTION_ADD", this::sendRequest);
        server.login("Add_friends", this::accept);
        server.login("GETFRIENDSRELATIONSHIP", this::relation);
        server.login("FRIENDS_LIST", this::friends);
        server.login("ROOM_ADD", this::createRoom);
        server.login("ROOM_LIST_HIS", this::rooms);
        server.login("FOCUS_LIST", r -> followRows(r, social.followed(owner(r)), false));
        server.login("FANS_LIST", r -> followRows(r, social.fans(owner(r)), true));
        server.login("AD_FOCUS", this::follow);
        server.login("AD_FOCUS_CANCEL", this::unfollow);
        server.login("MY_PRAISE_TOTAL", this::counts);
    }

    /** Users whose nickname, phone or id holds the keyword, with the caller's follow status to each; by distance when the caller sends a position. */
    private Object searchUsers(Request r) {
        double latitude = number(r.param("latitude"));
        double longitude = number(r.param("longitude"));
        if (latitude != 0 && longitude != 0) {
            social.positions.put(r.user.userId, new double[]{latitude, longitude});
        }
        String keyword = r.param("nickname");
        List<Account> found = new ArrayList<>();
        for (Account account : state.accounts.values()) {
            boolean matches = account.nickName.contains(keyword) || account.telephone.contains(keyword)
                    || account.userId.equals(keyword);
            if (account != r.user && matches && (r.param("sex").isEmpty() || r.param("sex").equals(String.valueOf(account.sex)))) {
                found.add(account);
            }
        }
        found.sort(Comparator.comparingDouble(a -> social.distance(r.user, a)));
        JSONArray users = new JSONArray();
        for (Account account : page(r, found)) {
            JSONObject user = account.profile();
            JSONObject relation = new JSONObject();
            relation.put("status", social.followStatus(r.user, account));
            user.put("friends", relation);
            double[] position = social.positions.get(account.userId);
            if (position != null) {
                JSONObject loginLog = new JSONObject();
                loginLog.put("latitude", position[0]);
                loginLog.put("longitude", position[1]);
                user.put("loginLog", loginLog);
            }
            users.add(user);
        }
        return users;
    }

    private Object searchRooms(Request r) {
        List<Room> found = new ArrayList<>();
        for (Room room : social.rooms) {
            if (room.name.contains(r.param("roomName"))) {
                found.add(room);
            }
        }
        return roomRows(page(r, found));
    }

    /** Friend requests the caller received. */
    private Object requests(Request r) {
        JSONArray rows = new JSONArray();
        for (FriendRequest request : page(r, social.requestsTo(r.user))) {
            JSONObject row = new JSONObject(true);
            row.put("userId", request.from.userId);
            row.put("nickName", request.from.nickName);
            row.put("description", "请求添加你为好友");
            row.put("status", request.status);
            row.put("timeSend", request.time / 1000);
            rows.add(row);
        }
        return rows;
    }

    /** Other users, newest first; status 2 for those already friends. */
    private Object recommend(Request r) {
        List<Account> others = new ArrayList<>(state.accounts.values());
        others.remove(r.user);
        Collections.reverse(others);
        JSONArray rows = new JSONArray();
        for (Account account : others.subList(0, Math.min(others.size(), size(r, 20)))) {
            JSONObject row = new JSONObject(true);
            row.put("userId", account.userId);
            row.put("nickName", account.nickName);
            row.put("nickname", account.nickName);
            row.put("status", r.user.friends.contains(account.userId) ? Social.ACCEPTED : 0);
            rows.add(row);
        }
        return rows;
    }

    /** A friend request: type 1, the other has to agree. */
    private Object sendRequest(Request r) {
        Account to = other(r, "toUserId");
        if (r.user.friends.contains(to.userId)) {
            throw new Refused("对方已经是你的好友");
        }
        social.request(r.user, to);
        JSONObject result = new JSONObject();
        result.put("type", 1);
        return result;
    }

    private Object accept(Request r) {
        Account from = other(r, "toUserId");
        if (social.pendingRequest(from, r.user) == null) {
            throw new Refused("没有待处理的好友申请");
        }
        social.befriend(r.user, from);
        return null;
    }

    private Object relation(Request r) {
        Account other = state.account(r.param("userId"));
        JSONObject data = new JSONObject();
        data.put("status", other == r.user || r.user.friends.contains(r.param("userId")) ? Social.ACCEPTED : 0);
        return data;
    }

    private Object friends(Request r) {
        JSONArray rows = new JSONArray();
        for (String userId : owner(r).friends) {
            Account friend = state.account(userId);
            if (friend.nickName.contains(r.param("keyword"))) {
                JSONObject row = new JSONObject(true);
                row.put("userId", friend.userId);
                row.put("nickName", friend.nickName);
                row.put("status", Social.ACCEPTED);
                rows.add(row);
            }
        }
        return rows;
    }

    /** A group of the caller and the friends named in userIds (comma separated). */
    private Object createRoom(Request r) {
        String name = r.required("roomName", "群名称不能为空");
        List<Account> members = new ArrayList<>();
        for (String userId : r.required("userIds", "请选择联系人").split(",")) {
            if (!r.user.friends.contains(userId)) {
                throw new Refused("只能邀请好友入群");
            }
            members.add(state.account(userId));
        }
        return social.createRoom(r.user, name, members).json();
    }

    private Object rooms(Request r) {
        List<Room> mine = new ArrayList<>();
        for (Room room : social.rooms) {
            if (room.members.contains(r.user)) {
                mine.add(room);
            }
        }
        return roomRows(page(r, mine));
    }

    /** Rows {userId: follower, toUserId: followed, toNickname: the other one, status seen by the caller}. */
    private Object followRows(Request r, List<Account> people, boolean fans) {
        Account owner = owner(r);
        JSONArray rows = new JSONArray();
        for (Account other : page(r, people)) {
            JSONObject row = new JSONObject(true);
            row.put("userId", fans ? other.userId : owner.userId);
            row.put("toUserId", fans ? owner.userId : other.userId);
            row.put("toNickname", other.nickName);
            row.put("status", social.followStatus(r.user, other));
            rows.add(row);
        }
        return rows;
    }

    private Object follow(Request r) {
        Account to = other(r, "toUserId");
        if (to == r.user) {
            throw new Refused("不能关注自己");
        }
        r.user.follows.add(to.userId);
        return followState(r.user, to);
    }

    private Object unfollow(Request r) {
        Account to = other(r, "toUserId");
        r.user.follows.remove(to.userId);
        return followState(r.user, to);
    }

    /** {toUserId, status}: the relation after the change, as the follow lists show it. */
    private JSONObject followState(Account user, Account to) {
        JSONObject data = new JSONObject(true);
        data.put("toUserId", to.userId);
        data.put("status", social.followStatus(user, to));
        return data;
    }

    private Object counts(Request r) {
        Account owner = owner(r);
        JSONObject data = new JSONObject(true);
        data.put("adPraiseSum", social.adPraiseSum.applyAsInt(owner));
        data.put("fansCount", social.fans(owner).size());
        data.put("followCount", owner.follows.size());
        return data;
    }

    private static JSONArray roomRows(List<Room> rooms) {
        JSONArray rows = new JSONArray();
        for (Room room : rooms) {
            rows.add(room.json());
        }
        return rows;
    }

    /** The user named by the parameter; refuses an unknown one. */
    private Account other(Request r, String name) {
        Account account = state.account(r.required(name, "用户不存在"));
        if (account == null) {
            throw new Refused("用户不存在");
        }
        return account;
    }

    /** Whose lists are asked for: the userId parameter, else the caller. */
    private Account owner(Request r) {
        return r.param("userId").isEmpty() ? r.user : other(r, "userId");
    }

    private static <T> List<T> page(Request r, List<T> all) {
        int size = size(r, 20);
        int from = Math.min(all.size(), (int) number(r.param("pageIndex")) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static int size(Request r, int normal) {
        int size = (int) number(r.param("pageSize"));
        return size > 0 ? size : normal;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
