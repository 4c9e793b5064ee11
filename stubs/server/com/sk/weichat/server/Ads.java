package com.sk.weichat.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The ads users publish (until publishing exists, those of ads.json), with their praises, comments,
 * gifts and views; the gift catalogue; each user's daily watch task.
 */
public class Ads {
    static final Path FILES = Paths.get("stubs/server/com/sk/weichat/server/files");
    /** live, as AD_LIST serves them */
    static final int LIVE = 1;
    /** the coin of gifts and of the watch task's reward */
    static final String COIN = "note";

    private final State state;
    /** authors, ads, gifts, watchTask */
    final JSONObject catalog;
    /** by messageId, oldest first */
    public final Map<String, Ad> ads = new LinkedHashMap<>();
    /** userId -> today's watch task */
    public final Map<String, WatchTask> tasks = new HashMap<>();
    private int lastId;
    int lastCommentId;

    public static class Ad {
        public String messageId;
        public String userId;
        public JSONObject body;
        public int isCanPraise;
        public int isCanComment;
        public int state = LIVE;
        public int gift;
        public int share;
        public int views;
        /** the exposures bought, 0 for the seeded ads */
        public int totalViews;
        public final Set<String> praises = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
    }

    public static class Comment {
        public String commentId;
        public String userId;
        public String body;
        public String toUserId;
        public String toNickname;
        public String toBody;
        public long time;
        public final Set<String> praises = new LinkedHashSet<>();
    }

    public static class WatchTask {
        public LocalDate day = LocalDate.now();
        public int watched;
        public boolean viewed;
    }

    Ads(State state) {
        this.state = state;
        try {
            catalog = JSON.parseObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/com/sk/weichat/server/ads.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server ads", e);
        }
        List<Account> authors = new ArrayList<>();
        for (Object o : catalog.getJSONArray("authors")) {
            Account author = state.create("86", ((JSONObject) o).getString("phone"));
            author.nickName = ((JSONObject) o).getString("nickName");
            author.password = "";
            authors.add(author);
        }
        for (Object o : catalog.getJSONArray("ads")) {
            JSONObject seed = (JSONObject) o;
            JSONObject body = new JSONObject(true);
            body.put("text", seed.getString("text"));
            JSONArray images = new JSONArray();
            for (Object image : seed.getJSONArray("images")) {
                images.add(resource((String) image, (String) image));
            }
            body.put("images", images);
            JSONArray videos = new JSONArray();
            videos.add(resource(seed.getString("video"), seed.getString("thumb")));
            body.put("videos", videos);
            create(authors.get(seed.getIntValue("author")), body).isCanComment = seed.getIntValue("isCanComment");
        }
    }

    /**
     * Publishes an ad, live at once. body is the ad's {text, images[{oUrl, tUrl}], videos[{oUrl, tUrl}]}
     * (original and thumbnail); a URL without a scheme names a file the server serves.
     */
    public Ad create(Account author, JSONObject body) {
        Ad ad = new Ad();
        ad.messageId = "ad" + (++lastId);
        ad.userId = author.userId;
        ad.body = body;
        ads.put(ad.messageId, ad);
        return ad;
    }

    /** Praises received on the user's ads. */
    int praiseSum(Account user) {
        int sum = 0;
        for (Ad ad : ads.values()) {
            if (ad.userId.equals(user.userId)) {
                sum += ad.praises.size();
            }
        }
        return sum;
    }

    /** The ad as viewer sees it (the PublicMessage bean). */
    JSONObject json(Ad ad, Account author, Account viewer) {
        JSONObject json = new JSONObject(true);
        json.put("messageId", ad.messageId);
        json.put("userId", ad.userId);
        json.put("nickName", author.nickName);
        JSONObject body = (JSONObject) ad.body.clone();
        for (String kind : new String[]{"images", "videos"}) {
            JSONArray resources = new JSONArray();
            for (Object o : body.getJSONArray(kind) == null ? new JSONArray() : body.getJSONArray(kind)) {
                JSONObject resource = (JSONObject) o;
                resources.add(resource(url(resource.getString("oUrl")), url(resource.getString("tUrl"))));
            }
            body.put(kind, resources);
        }
        json.put("body", body);
        json.put("count", count(ad.praises.size(), ad.comments.size(), ad.gift, ad.share, ad.views));
        json.put("isPraise", ad.praises.contains(viewer.userId) ? 1 : 0);
        json.put("isAttention", viewer.follows.contains(ad.userId) ? 1 : 0);
        json.put("isCanPraise", ad.isCanPraise);
        json.put("isCanComment", ad.isCanComment);
        json.put("state", ad.state);
        json.put("totalViews", ad.totalViews);
        return json;
    }

    /** The comment as viewer sees it (the AdComment bean). */
    JSONObject json(Comment comment, Account writer, Account viewer) {
        JSONObject json = new JSONObject(true);
        json.put("commentId", comment.commentId);
        json.put("userId", comment.userId);
        json.put("nickName", writer.nickName);
        json.put("body", comment.body);
        json.put("toUserId", comment.toUserId);
        json.put("toNickname", comment.toNickname);
        json.put("toBody", comment.toBody);
        json.put("time", comment.time);
        json.put("isPraise", comment.praises.contains(viewer.userId) ? 1 : 0);
        json.put("count", count(comment.praises.size(), 0, 0, 0, 0));
        return json;
    }

    BigDecimal giftPrice(String giftId) {
        for (Object o : catalog.getJSONArray("gifts")) {
            if (((JSONObject) o).getString("giftId").equals(giftId)) {
                return ((JSONObject) o).getBigDecimal("price");
            }
        }
        throw new StandInServer.Refused("请选择礼物");
    }

    /** A gift of the catalogue as GIFT_LIST serves it. */
    JSONObject gift(JSONObject gift) {
        JSONObject json = new JSONObject(true);
        json.put("giftId", gift.getString("giftId"));
        json.put("name", gift.getString("name"));
        json.put("price", gift.getString("price"));
        json.put("photo", url(gift.getString("photo")));
        return json;
    }

    private static JSONObject count(int praise, int comment, int gift, int share, int total) {
        JSONObject count = new JSONObject(true);
        count.put("praise", praise);
        count.put("comment", comment);
        count.put("gift", gift);
        count.put("share", share);
        count.put("total", total);
        return count;
    }

    private static JSONObject resource(String originalUrl, String thumbnailUrl) {
        JSONObject resource = new JSONObject(true);
        resource.put("oUrl", originalUrl);
        resource.put("tUrl", thumbnailUrl);
        return resource;
    }

    static String url(String name) {
        return name == null || name.contains("://") ? name : new AppConfig().AD_FILE + name;
    }

    /** The user's watch task for today, a new one each day. */
    WatchTask task(Account user) {
        WatchTask task = tasks.get(user.userId);
        if (task == null || !task.day.equals(LocalDate.now())) {
            task = new WatchTask();
            tasks.put(user.userId, task);
        }
        return task;
    }

    int taskSeconds() {
        return catalog.getJSONObject("watchTask").getIntValue("seconds");
    }

    /**
     * Credits one watched minute if an ad has been viewed since the last one; the minute that
     * finishes the task pays its reward.
     */
    void watchMinute(Account user) {
        WatchTask task = task(user);
        if (task.watched >= taskSeconds()) {
            throw new StandInServer.Refused("今日任务已完成");
        }
        if (!task.viewed) {
            throw new StandInServer.Refused("请先观看广告");
        }
        task.viewed = false;
        task.watched = Math.min(taskSeconds(), task.watched + 60);
        if (task.watched >= taskSeconds()) {
            state.wallets.credit(user, COIN, catalog.getJSONObject("watchTask").getBigDecimal("reward"), BigDecimal.ZERO, "TASK_REWARD");
        }
    }
}
