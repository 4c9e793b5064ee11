package com.sk.weichat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

/**
 * The ad feeds: list, views, praise, comments, gifts, and the daily watch task; the ads' files.
 */
class AdApi {
    private final State state;
    private final Ads ads;

    AdApi(StandInServer server) {
        state = server.state;
        ads = state.ads;
        state.social.adPraiseSum = ads::praiseSum;
        server.files("AD_FILE", Ads.FILES);
        server.login("AD_LIST", this::list);
        server.login("VIEW_AD_COUNT", this::view);
        server.login("AD_PRAISE", r -> praise(r, true));
        server.login("AD_PRAISE_CANCEL", r -> praise(r, false));
        server.login("AD_COMMENT_LIST", this::comments);
        server.login("AD_COMMENT", this::comment);
        server.login("DELETE_AD_COMMENT", this::deleteComment);
        server.login("GIFT_LIST", this::gifts);
        server.login("GIFT_GIT", this::giveGift);
        server.login("isComplateTask", this::task);
        server.login("ONEMINUTE", this::watchMinute);
    }

    /** Live ads, oldest first, pageIndex counted from 0. */
    private Object list(Request r) {
        int pageSize = Math.max(1, intParam(r, "pageSize", 20));
        int from = Math.max(0, intParam(r, "pageIndex", 0)) * pageSize;
        JSONArray data = new JSONArray();
        int index = 0;
        for (Ads.Ad ad : ads.ads.values()) {
            if (ad.state == Ads.LIVE && index++ >= from && data.size() < pageSize) {
                data.add(ads.json(ad, state.account(ad.userId), r.user));
            }
        }
        return data;
    }

    private Object view(Request r) {
        ad(r).views++;
        ads.task(r.user).viewed = true;
        return null;
    }

    /** type 0 praises an ad, type 1 a comment (its id sent as messageId); answers the praise count. */
    private Object praise(Request r, boolean add) {
        Ads.Comment comment = null;
        Ads.Ad ad = null;
        if ("1".equals(r.param("type"))) {
            comment = comment(r.required("messageId", "评论不存在"));
        } else {
            ad = ad(r);
            if (add && ad.isCanPraise == 1) {
                throw new Refused("该广告禁止点赞");
            }
        }
        Set<String> praises = comment != null ? comment.praises : ad.praises;
        if (add) {
            if (praises.add(r.user.userId) && ad != null) {
                state.notices.add(1, r.user, ad, null, null);
            }
        } else {
            praises.remove(r.user.userId);
        }
        JSONObject data = new JSONObject();
        data.put("praise", praises.size());
        return data;
    }

    /** Newest first. */
    private Object comments(Request r) {
        List<Ads.Comment> comments = ad(r).comments;
        JSONArray data = new JSONArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            data.add(ads.json(comments.get(i), state.account(comments.get(i).userId), r.user));
        }
        return data;
    }

    private Object comment(Request r) {
        Ads.Ad ad = ad(r);
        if (ad.isCanComment == 1) {
            throw new Refused("该广告禁止评论");
        }
        Ads.Comment comment = new Ads.Comment();
        comment.body = r.required("body", "评论内容不能为空");
        comment.commentId = "c" + (++ads.lastCommentId);
        comment.userId = r.user.userId;
        if (!r.param("toUserId").isEmpty()) {
            comment.toUserId = r.param("toUserId");
            comment.toNickname = r.param("toNickname");
            comment.toBody = r.param("toBody");
        }
        comment.time = System.currentTimeMillis() / 1000;
        ad.comments.add(comment);
        state.notices.add(2, r.user, ad, comment.body, null);
        return comment.commentId;
    }

    /** By its writer or the ad's author. */
    private Object deleteComment(Request r) {
        Ads.Ad ad = ad(r);
        Ads.Comment comment = comment(r.required("commentId", "评论不存在"));
        if (!ad.comments.contains(comment)) {
            throw new Refused("评论不存在");
        }
        if (!comment.userId.equals(r.user.userId) && !ad.userId.equals(r.user.userId)) {
            throw new Refused("只能删除自己的评论");
        }
        ad.comments.remove(comment);
        return null;
    }

    private Object gifts(Request r) {
        JSONArray data = new JSONArray();
        for (Object o : ads.catalog.getJSONArray("gifts")) {
            JSONObject gift = (JSONObject) o;
            if (r.param("type").isEmpty() || r.param("type").equals(gift.getString("type"))) {
                data.add(ads.gift(gift));
            }
        }
        return data;
    }

    /** Moves the price of count gifts (or the amount in other) in note from the caller to the ad's author. */
    private Object giveGift(Request r) {
        Ads.Ad ad = ad(r);
        BigDecimal amount;
        if (!r.param("other").isEmpty()) {
            amount = Wallets.amount(r.param("other"));
        } else {
            amount = ads.giftPrice(r.param("giftId")).multiply(Wallets.amount(r.param("count").isEmpty() ? "1" : r.param("count")));
        }
        state.wallets.checkPayPassword(r.user, r.param("payPassword"));
        state.wallets.debit(r.user, Ads.COIN, amount, BigDecimal.ZERO, "GIFT_OUT");
        state.wallets.credit(state.account(ad.userId), Ads.COIN, amount, BigDecimal.ZERO, "GIFT_IN");
        ad.gift++;
        state.notices.add(3, r.user, ad, null, amount.toPlainString());
        return null;
    }

    private Object task(Request r) {
        Ads.WatchTask task = ads.task(r.user);
        boolean done = task.watched >= ads.taskSeconds();
        JSONObject data = new JSONObject(true);
        data.put("complateTask", done);
        data.put("isComplateTask", done);
        data.put("time", ads.taskSeconds() - task.watched);
        return data;
    }

    private Object watchMinute(Request r) {
        if (!r.user.userId.equals(r.param("userId"))) {
            throw new Refused("用户不存在");
        }
        ads.watchMinute(r.user);
        return null;
    }

    private Ads.Ad ad(Request r) {
        Ads.Ad ad = ads.ads.get(r.required("messageId", "广告不存在"));
        if (ad == null) {
            throw new Refused("广告不存在");
        }
        return ad;
    }

    private Ads.Comment comment(String commentId) {
        for (Ads.Ad ad : ads.ads.values()) {
            for (Ads.Comment comment : ad.comments) {
                if (comment.commentId.equals(commentId)) {
                    return comment;
                }
            }
        }
        throw new Refused("评论不存在");
    }

    static int intParam(Request r, String name, int defaultValue) {
        try {
            return r.param(name).isEmpty() ? defaultValue : Integer.parseInt(r.param(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
