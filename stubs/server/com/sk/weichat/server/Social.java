package com.sk.weichat.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Friends, friend requests, follows, group rooms and last known positions, with the relation
 * questions other areas ask (areFriends, follows, fans...).
 */
public class Social {
    public static final int PENDING = 0;
    public static final int ACCEPTED = 2;

    private final State state;
    /** target userId -> (requester userId -> request), oldest first */
    private final Map<String, Map<String, FriendRequest>> requests = new LinkedHashMap<>();
    /** userId -> {latitude, longitude} */
    final Map<String, double[]> positions = new LinkedHashMap<>();
    final List<Room> rooms = new ArrayList<>();
    /** praises received on a user's ads; the feeds area, which keeps the ads, sets it */
    public ToIntFunction<Account> adPraiseSum = account -> 0;

    Social(State state) {
        this.state = state;
    }

    public static class FriendRequest {
        public final Account from;
        public int status = PENDING;
        public long time = System.currentTimeMillis();

        FriendRequest(Account from) {
            this.from = from;
        }
    }

    public static class Room {
        public final String jid;
        public final String name;
        public final Account owner;
        public final List<Account> members = new ArrayList<>();
        public final long createTime = System.currentTimeMillis() / 1000;

        Room(String jid, String name, Account owner) {
            this.jid = jid;
            this.name = name;
            this.owner = owner;
        }

        JSONObject json() {
            JSONObject room = new JSONObject(true);
            room.put("id", jid);
            room.put("jid", jid);
            room.put("name", name);
            room.put("userId", owner.userId);
            room.put("nickName", owner.nickName);
            room.put("userSize", members.size());
            room.put("createTime", createTime);
            return room;
        }
    }

    public boolean areFriends(String a, String b) {
        Account account = state.account(a);
        return account != null && account.friends.contains(b);
    }

    public boolean follows(String a, String b) {
        Account account = state.account(a);
        return account != null && account.follows.contains(b);
    }

    /** The viewer's relation to another user as the User bean's "friends" holds it; null for a non-friend. */
    public JSONObject relation(Account viewer, Account other) {
        if (!viewer.friends.contains(other.userId)) {
            return null;
        }
        JSONObject relation = new JSONObject();
        relation.put("toNickName", other.nickName);
        relation.put("status", ACCEPTED);
        return relation;
    }

    /** Those who follow the user, in the order they started. */
    public List<Account> fans(Account user) {
        List<Account> fans = new ArrayList<>();
        for (Account account : state.accounts.values()) {
            if (account.follows.contains(user.userId)) {
                fans.add(account);
            }
        }
        return fans;
    }

    public List<Account> followed(Account user) {
        List<Account> followed = new ArrayList<>();
        for (String userId : user.follows) {
            followed.add(state.account(userId));
        }
        return followed;
    }

    /**
     * How the viewer stands to another user in a follow list: 2 both follow, 1 the viewer follows,
     * 4 only the other follows the viewer, 0 neither, -1 the viewer himself.
     */
    public int followStatus(Account viewer, Account other) {
        if (viewer == other) {
            return -1;
        }
        boolean mine = viewer.follows.contains(other.userId);
        boolean theirs = other.follows.contains(viewer.userId);
        return mine && theirs ? 2 : mine ? 1 : theirs ? 4 : 0;
    }

    /** A pending request from one user to another; asking again brings it up to date. */
    public void request(Account from, Account to) {
        Map<String, FriendRequest> received = requests.computeIfAbsent(to.userId, k -> new LinkedHashMap<>());
        received.remove(from.userId);
        received.put(from.userId, new FriendRequest(from));
    }

    /** Requests the user received, newest first. */
    public List<FriendRequest> requestsTo(Account user) {
        List<FriendRequest> list = new ArrayList<>(requests.getOrDefault(user.userId, new LinkedHashMap<>()).values());
        Collections.reverse(list);
        return list;
    }

    public FriendRequest pendingRequest(Account from, Account to) {
        FriendRequest request = requests.getOrDefault(to.userId, new LinkedHashMap<>()).get(from.userId);
        return request == null || request.status != PENDING ? null : request;
    }

    /** Makes two users friends, who then follow each other; requests between them count as accepted. */
    public void befriend(Account a, Account b) {
        a.friends.add(b.userId);
        b.friends.add(a.userId);
        a.follows.add(b.userId);
        b.follows.add(a.userId);
        for (Account[] pair : new Account[][]{{a, b}, {b, a}}) {
            FriendRequest request = requests.getOrDefault(pair[1].userId, new LinkedHashMap<>()).get(pair[0].userId);
            if (request != null) {
                request.status = ACCEPTED;
            }
        }
    }

    public Room createRoom(Account owner, String name, List<Account> members) {
        Room room = new Room(Long.toHexString(System.nanoTime()) + rooms.size(), name, owner);
        room.members.add(owner);
        for (Account member : members) {
            if (!room.members.contains(member)) {
                room.members.add(member);
            }
        }
        rooms.add(room);
        return room;
    }

    /** Metres between two users' last positions; unknown positions are farthest. */
    double distance(Account a, Account b) {
        double[] p = positions.get(a.userId);
        double[] q = positions.get(b.userId);
        if (p == null || q == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(q[0] - p[0]);
        double dLng = Math.toRadians(q[1] - p[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(p[0])) * Math.cos(Math.toRadians(q[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
