package com.sk.weichat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppConfig;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;
import com.sk.weichat.util.Md5Util;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;

/**
 * The Mine tab: real-name verification paid with vouchers, buying vouchers and their records, the
 * invite link, invite commissions, a user's ads, liked ads and text posts, and the plain web pages the app's
 * browser opens.
 */
class MineApi {
    private static final String INVITE_PAGE = "web/invite";
    private final State state;
    /** by userId */
    private final Map<String, Tickets> tickets = new HashMap<>();
    private final Map<String, List<JSONObject>> commissions = new HashMap<>();

    /** A user's vouchers, the verification one spent voucher pays for, and the voucher records. */
    static class Tickets {
        int residue;
        boolean paid;
        String token;
        final List<JSONObject> records = new ArrayList<>();
    }

    MineApi(StandInServer server) {
        state = server.state;
        server.login("USER_GET_TOKEN", this::token);
        server.login("facePaySync", this::spend);
        server.login("USER_AUTHID", r -> approve(r.user, r.param("certifyId")));
        server.login("AUTHID", r -> approve(r.user, tickets(r.user).token));
        server.login("USERTICKET", r -> reversed(tickets(r.user).records));
        server.login("QUERYRECOMMENDAPI", r -> state.catalog.getJSONArray("tickets"));
        server.login("GETMEALCOIN", this::coins);
        server.login("BUYRECOMMEND", this::buy);
        server.login("INVITE_URL", r -> AppConfig.apiUrl + INVITE_PAGE);
        server.login("GET_RECORD_LIST", this::commissions);
        server.login("MY_AD_LIST", r -> ads(r, (ad, owner) -> ad.userId.equals(owner.userId)));
        server.login("MY_LIKE_AD", r -> ads(r, (ad, owner) -> ad.praises.contains(owner.userId)));
        server.login("MSG_USER_LIST", this::posts);
        page(server, "/" + INVITE_PAGE, "邀请好友");
        page(server, StandInServer.path("TASK_WEB"), "任务");
        page(server, StandInServer.path("OTC_WEB"), "OTC");
        page(server, StandInServer.path("IOU_WEB"), "借贷");
    }

    private Tickets tickets(Account user) {
        return tickets.computeIfAbsent(user.userId, k -> new Tickets());
    }

    /** Starts a face check when a voucher has paid for one, else answers with the vouchers to choose from. */
    private Object token(Request r) {
        String signed = r.param("metaInfo").isEmpty()
                ? r.required("name", "姓名不能为空") + r.required("idCard", "身份证号码不能为空") : r.param("metaInfo");
        if (!Md5Util.toMD5(signed + new SimpleDateFormat("yyyy-MM-dd").format(new Date())).equals(r.param("sign"))) {
            throw new Refused("签名错误");
        }
        if (r.user.approveStatus == 1) {
            throw new Refused("您已实名认证");
        }
        Tickets mine = tickets(r.user);
        Account parent = state.account(r.user.inviterId);
        JSONObject data = new JSONObject(true);
        if (mine.paid) {
            mine.token = UUID.randomUUID().toString().replace("-", "");
            data.put("isPay", 1);
            data.put("token", mine.token);
        } else {
            data.put("isPay", 2);
            data.put("myResidue", mine.residue);
            data.put("parentResidue", parent == null ? 0 : tickets(parent).residue);
        }
        return data;
    }

    /** Spends one of the user's own vouchers ("1") or the inviter's ("2") on the user's verification. */
    private Object spend(Request r) {
        Tickets mine = tickets(r.user);
        if (mine.paid) {
            return null;
        }
        Account owner = "2".equals(r.param("userType")) ? state.account(r.user.inviterId) : r.user;
        if (owner == null || tickets(owner).residue == 0) {
            throw new Refused("实名认证券不足");
        }
        Tickets spent = tickets(owner);
        spent.residue--;
        mine.paid = true;
        JSONObject record = new JSONObject(true);
        record.put("type", "1");
        record.put("amount", 1);
        record.put("userName", r.user.nickName);
        record.put("createTime", Wallets.now());
        spent.records.add(record);
        return null;
    }

    /** The face check of this session passed: the user is verified and the paid check is used up. */
    private Object approve(Account user, String certifyId) {
        Tickets mine = tickets(user);
        if (mine.token == null || !mine.token.equals(certifyId)) {
            throw new Refused("请先完成人脸认证");
        }
        user.approveStatus = 1;
        mine.paid = false;
        mine.token = null;
        return null;
    }

    private Object coins(Request r) {
        JSONArray coins = new JSONArray();
        for (Object name : state.catalog.getJSONArray("ticketCoins")) {
            JSONObject coin = new JSONObject(true);
            coin.put("name", name);
            coin.put("logo", state.wallets.coin((String) name).getString("logo"));
            coins.add(coin);
        }
        return coins;
    }

    /** Pays for a voucher package from the wallet; the inviter earns a commission on it. */
    private Object buy(Request r) {
        JSONObject type = null;
        for (Object item : state.catalog.getJSONArray("tickets")) {
            if (((JSONObject) item).getString("id").equals(r.param("id"))) {
                type = (JSONObject) item;
            }
        }
        if (type == null) {
            throw new Refused("请选择实名认证券");
        }
        String coin = r.required("name", "请选择币种");
        if (!state.catalog.getJSONArray("ticketCoins").contains(coin)) {
            throw new Refused("不支持该币种");
        }
        state.wallets.checkPayPassword(r.user, r.param("payPassword"));
        BigDecimal price = new BigDecimal(type.getString("price"));
        state.wallets.debit(r.user, coin, price, BigDecimal.ZERO, "BUY_TICKET");
        tickets(r.user).residue += type.getIntValue("count");
        Account inviter = state.account(r.user.inviterId);
        if (inviter != null) {
            BigDecimal amount = Wallets.percent(price, state.catalog.getString("commissionPercent"));
            state.wallets.credit(inviter, coin, amount, BigDecimal.ZERO, "COMMISSION");
            JSONObject commission = new JSONObject(true);
            commission.put("amount", amount);
            commission.put("coinName", coin);
            commission.put("phone", r.user.telephone.substring(r.user.areaCode.length()));
            commission.put("status", "2");
            commission.put("createTime", Wallets.now());
            Wallets.list(commissions, inviter).add(commission);
        }
        return null;
    }

    private Object commissions(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject commission : Wallets.list(commissions, r.user)) {
            if (r.param("status").isEmpty() || r.param("status").equals(commission.getString("status"))) {
                rows.add(commission);
            }
        }
        JSONObject data = new JSONObject();
        data.put("data", WalletApi.page(r, rows));
        return data;
    }

    /** The ads of the profile owner (userId, else the caller) that pass the filter, newest first, pageIndex from 0. */
    private Object ads(Request r, BiPredicate<Ads.Ad, Account> shown) {
        Account owner = r.param("userId").isEmpty() ? r.user : state.account(r.param("userId"));
        if (owner == null) {
            throw new Refused("用户不存在");
        }
        List<Ads.Ad> rows = new ArrayList<>();
        for (Ads.Ad ad : state.ads.ads.values()) {
            if (shown.test(ad, owner)) {
                rows.add(0, ad);
            }
        }
        int pageSize = Math.max(1, AdApi.intParam(r, "pageSize", 10));
        int from = Math.max(0, AdApi.intParam(r, "pageIndex", 0)) * pageSize;
        JSONArray data = new JSONArray();
        for (Ads.Ad ad : rows.subList(Math.min(from, rows.size()), Math.min(from + pageSize, rows.size()))) {
            data.add(state.ads.json(ad, state.account(ad.userId), r.user));
        }
        return data;
    }

    /** The text posts of userId, newest first. */
    private Object posts(Request r) {
        String userId = r.required("userId", "用户不存在");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject post : state.posts) {
            if (post.getString("userId").equals(userId)) {
                rows.add(post);
            }
        }
        return reversed(rows);
    }

    private static List<JSONObject> reversed(List<JSONObject> oldestFirst) {
        List<JSONObject> rows = new ArrayList<>(oldestFirst);
        Collections.reverse(rows);
        return rows;
    }

    /** A plain page whose button calls the app's JS bridge ($App.onItemClick), which closes the page. */
    private static void page(StandInServer server, String path, String title) {
        byte[] html = ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><button onclick=\"$App.onItemClick(JSON.stringify({page:'" + title + "'}))\">完成</button></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        server.http.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
    }
}
