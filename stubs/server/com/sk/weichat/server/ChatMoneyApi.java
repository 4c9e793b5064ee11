package com.sk.weichat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Money between friends in a chat: transfers, red packets (to a friend, or shared out in a group, even
 * or lucky) and IOUs, with their records. The money moves through the wallets.
 */
class ChatMoneyApi {
    private final State state;
    private final Wallets wallets;
    private final SecureRandom random = new SecureRandom();
    /** newest last */
    private final List<JSONObject> transfers = new ArrayList<>();
    private final List<JSONObject> redPackets = new ArrayList<>();
    private final List<JSONObject> ious = new ArrayList<>();
    /** red packet id -> shares not yet opened */
    private final Map<String, Deque<BigDecimal>> shares = new HashMap<>();
    private int lastId;

    ChatMoneyApi(StandInServer server) {
        state = server.state;
        wallets = state.wallets;
        server.login("REDPACKET_COIN_LIST", r -> WalletApi.coinList(state));
        server.login("LOAN_COIN_LIST", r -> WalletApi.coinList(state));
        server.login("BORROW_ENTER_LIMIT", r -> {
            wallets.coin(r.tail);
            return state.catalog.getJSONObject("borrowLimits");
        });
        server.login("SEND_TRANSFER", this::sendTransfer);
        server.login("CHAT_TRANSFER_DETAIL", r -> find(transfers, r.tail, "转账不存在"));
        server.login("CHAT_TRANSFER_GET", this::receiveTransfer);
        server.login("TRANSFERRECORD", r -> WalletApi.page(r, sentBy(transfers, r.user)));
        server.login("SEND_RED_PACKET", this::sendRedPacket);
        server.login("OPEN_RED_PACKET", this::openRedPacket);
        server.login("CHAT_RED_PACKET_DETAIL", r -> find(redPackets, r.tail, "红包不存在"));
        server.login("REDPACKET_RECORD", this::redPacketRecord);
        server.login("SEND_BORROW_BILL", this::sendIou);
        server.login("CHAT_BORROW_DETAIL", r -> find(ious, r.tail, "借条不存在"));
        server.login("AFFIRM_BORROW_BILL", this::lend);
    }

    private Object sendTransfer(Request r) {
        Account to = friend(r, r.required("toUserId", "请选择好友"));
        JSONObject coin = wallets.coin(r.required("coinName", "请选择币种"));
        BigDecimal money = Wallets.amount(r.param("money"));
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        BigDecimal fee = Wallets.percent(money, coin.getString("transferRate"));
        wallets.debit(r.user, r.param("coinName"), money, fee, "TRANSFER_OUT");
        JSONObject transfer = record(transfers, r.user, coin, money);
        transfer.put("memberId", to.userId);
        transfer.put("toMemberId", to.userId);
        transfer.put("username", name(to));
        transfer.put("toMemberName", name(to));
        transfer.put("coin", coin.getString("coinName"));
        transfer.put("fee", Wallets.text(fee));
        transfer.put("remark", r.param("remark"));
        return transfer;
    }

    /** Only the payee takes a transfer, once. */
    private Object receiveTransfer(Request r) {
        JSONObject transfer = find(transfers, r.tail, "转账不存在");
        if (!r.user.userId.equals(transfer.getString("memberId"))) {
            throw new Refused("只有收款人可以收款");
        }
        if (transfer.getIntValue("status") != 1) {
            throw new Refused("该转账已收款");
        }
        wallets.credit(r.user, transfer.getString("coinName"), new BigDecimal(transfer.getString("money")), BigDecimal.ZERO, "TRANSFER_IN");
        transfer.put("status", 2);
        return null;
    }

    /** To a friend (toUserId is a user) or to a group (toUserId is the room's jid, anyone there but the sender opens it). */
    private Object sendRedPacket(Request r) {
        String toUserId = r.required("toUserId", "请选择好友");
        if (state.account(toUserId) != null) {
            friend(r, toUserId);
        } else {
            member(toUserId, r.user);
        }
        JSONObject coin = wallets.coin(r.required("coinName", "请选择币种"));
        BigDecimal money = Wallets.amount(r.param("money"));
        int count;
        try {
            count = Integer.parseInt(r.param("count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
        if (count < 1) {
            throw new Refused("请输入红包个数");
        }
        Deque<BigDecimal> split = split(money, count, "2".equals(r.param("type")));
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        wallets.debit(r.user, r.param("coinName"), money, Wallets.percent(money, coin.getString("redRate")), "RED_PACKET_OUT");
        JSONObject packet = record(redPackets, r.user, coin, money);
        packet.put("toUserId", toUserId);
        packet.put("toMemberId", r.user.userId);
        packet.put("count", count);
        packet.put("type", "2".equals(r.param("type")) ? "2" : "1");
        packet.put("greetings", r.param("greetings"));
        packet.put("remark", r.param("greetings"));
        packet.put("outTime", packet.getString("createTime"));
        packet.put("redReceives", new JSONArray());
        shares.put(packet.getString("id"), split);
        return packet;
    }

    /** money in count shares of whole cents that add up to it: even ones (the last takes the odd cents) or random ones. */
    private Deque<BigDecimal> split(BigDecimal money, int count, boolean lucky) {
        long cents;
        try {
            cents = money.movePointRight(2).longValueExact();
        } catch (ArithmeticException e) {
            throw new Refused("红包金额最多两位小数");
        }
        if (cents < count) {
            throw new Refused("单个红包金额不能低于0.01");
        }
        long[] cuts = new long[count + 1];
        for (int i = 1; i < count; i++) {
            cuts[i] = lucky ? (long) (random.nextDouble() * (cents - count + 1)) : (cents / count - 1) * i;
        }
        cuts[count] = cents - count;
        Arrays.sort(cuts);
        Deque<BigDecimal> split = new ArrayDeque<>();
        for (int i = 0; i < count; i++) {
            split.add(BigDecimal.valueOf(cuts[i + 1] - cuts[i] + 1, 2));
        }
        return split;
    }

    private Object openRedPacket(Request r) {
        JSONObject packet = find(redPackets, r.tail, "红包不存在");
        String toUserId = packet.getString("toUserId");
        if (r.user.userId.equals(packet.getString("sendMemberId"))
                || state.account(toUserId) != null && !r.user.userId.equals(toUserId)) {
            throw new Refused("这个红包不是发给你的");
        }
        if (state.account(toUserId) == null) {
            member(toUserId, r.user);
        }
        JSONArray receives = packet.getJSONArray("redReceives");
        for (Object receive : receives) {
            if (r.user.userId.equals(((JSONObject) receive).getString("userId"))) {
                throw new Refused("你已领过这个红包");
            }
        }
        Deque<BigDecimal> left = shares.get(packet.getString("id"));
        if (left.isEmpty()) {
            throw new Refused("红包已被领完");
        }
        BigDecimal money = left.pop();
        wallets.credit(r.user, packet.getString("coinName"), money, BigDecimal.ZERO, "RED_PACKET_IN");
        JSONObject receive = new JSONObject(true);
        receive.put("redPacketId", packet.getString("id"));
        receive.put("sendMemberId", packet.getString("sendMemberId"));
        receive.put("sendUsername", packet.getString("sendUsername"));
        receive.put("userId", r.user.userId);
        receive.put("username", name(r.user));
        receive.put("money", Wallets.text(money));
        receive.put("coinName", packet.getString("coinName"));
        receive.put("createTime", Wallets.now());
        receives.add(receive);
        if (left.isEmpty()) {
            packet.put("status", 2);
        }
        JSONObject data = new JSONObject(true);
        data.put("money", Wallets.text(money));
        data.put("lkRedPacket", packet);
        data.put("redReceives", receives);
        return data;
    }

    /** The month's (dateTime yyyy-MM) red packets of a coin (all coins when none is given) that the user opened (type 1) or sent (type 2). */
    private Object redPacketRecord(Request r) {
        String month = r.param("dateTime");
        String coin = r.param("coinName").isEmpty() ? "" : wallets.coin(r.param("coinName")).getString("coinName");
        List<JSONObject> in = new ArrayList<>();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject packet : redPackets) {
            if (!coin.isEmpty() && !coin.equals(packet.getString("coinName"))) {
                continue;
            }
            if (r.user.userId.equals(packet.getString("sendMemberId")) && packet.getString("createTime").startsWith(month)) {
                out.add(packet);
            }
            for (Object receive : packet.getJSONArray("redReceives")) {
                JSONObject row = (JSONObject) receive;
                if (r.user.userId.equals(row.getString("userId")) && row.getString("createTime").startsWith(month)) {
                    in.add(row);
                }
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("totalCountIn", in.size());
        data.put("totalCountOut", out.size());
        data.put("totalMoneyIn", sum(in));
        data.put("totalMoneyOut", sum(out));
        data.put("page", WalletApi.page(r, "2".equals(r.param("type")) ? out : in));
        JSONObject outer = new JSONObject();
        outer.put("data", data);
        return outer;
    }

    /**
     * An IOU the user (loanMemberId, who borrows) writes to a friend (borrowMemberId, who is asked to lend).
     * The pay password signs it; no money moves until the friend lends.
     */
    private Object sendIou(Request r) {
        Account to = friend(r, r.required("toUserId", "请选择好友"));
        JSONObject coin = wallets.coin(r.required("coinName", "请选择币种"));
        BigDecimal money = Wallets.amount(r.param("money"));
        BigDecimal dayRate = Wallets.amount(r.param("dayRate"));
        BigDecimal period = Wallets.amount(r.param("period"));
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        JSONObject iou = record(ious, r.user, coin, money);
        iou.put("loanMemberId", r.user.userId);
        iou.put("borrowMemberId", to.userId);
        iou.put("dayRate", Wallets.text(dayRate));
        iou.put("period", period.intValue());
        iou.put("interest", Wallets.text(Wallets.percent(money, dayRate.multiply(period).toPlainString())));
        iou.put("reason", r.param("reason"));
        iou.put("isAutoDeduction", "1".equals(r.param("isAutoDeduction")) ? "1" : "0");
        return iou;
    }

    /** The friend asked lends: the money goes from them to the borrower, who owes it back with the interest. */
    private Object lend(Request r) {
        JSONObject iou = find(ious, r.required("id", "借条不存在"), "借条不存在");
        if (!r.user.userId.equals(iou.getString("borrowMemberId"))) {
            throw new Refused("这张借条不是写给你的");
        }
        if (iou.getIntValue("status") != 1) {
            throw new Refused("该借条已出借");
        }
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        BigDecimal money = new BigDecimal(iou.getString("money"));
        wallets.debit(r.user, iou.getString("coinName"), money, BigDecimal.ZERO, "LEND_OUT");
        wallets.credit(state.account(iou.getString("loanMemberId")), iou.getString("coinName"), money, BigDecimal.ZERO, "BORROW_IN");
        iou.put("status", 2);
        iou.put("dueMoney", Wallets.text(money.add(new BigDecimal(iou.getString("interest")))));
        return null;
    }

    private Account friend(Request r, String userId) {
        Account friend = state.account(userId);
        if (friend == null || !r.user.friends.contains(userId)) {
            throw new Refused("对方不是你的好友");
        }
        return friend;
    }

    private void member(String roomJid, Account user) {
        for (Social.Room room : state.social.rooms) {
            if (room.jid.equals(roomJid) && room.members.contains(user)) {
                return;
            }
        }
        throw new Refused("你不在这个群里");
    }

    /** A new transfer, red packet or IOU from the user: status 1 until it is taken. */
    private JSONObject record(List<JSONObject> list, Account from, JSONObject coin, BigDecimal money) {
        JSONObject record = new JSONObject(true);
        record.put("id", String.valueOf(++lastId));
        record.put("sendMemberId", from.userId);
        record.put("sendUsername", name(from));
        record.put("coinName", coin.getString("coinName"));
        record.put("money", Wallets.text(money));
        record.put("status", 1);
        record.put("createTime", Wallets.now());
        list.add(record);
        return record;
    }

    private static JSONObject find(List<JSONObject> list, String id, String missing) {
        for (JSONObject record : list) {
            if (record.getString("id").equals(id)) {
                return record;
            }
        }
        throw new Refused(missing);
    }

    private static List<JSONObject> sentBy(List<JSONObject> list, Account user) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject record : list) {
            if (user.userId.equals(record.getString("sendMemberId"))) {
                rows.add(record);
            }
        }
        return rows;
    }

    private static String sum(List<JSONObject> rows) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            sum = sum.add(new BigDecimal(row.getString("money")));
        }
        return Wallets.text(sum);
    }

    private static String name(Account account) {
        return account.nickName == null ? "" : account.nickName;
    }
}
