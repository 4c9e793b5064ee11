package com.sk.weichat.server;

import java.util.ArrayList;
import java.util.List;

/**
 * What authors are told of their ads: likes (type 1), comments (type 2) and tips (type 3), oldest first.
 */
public class Notices {
    public final List<Notice> list = new ArrayList<>();

    public static class Notice {
        public final int type;
        public final String fromUserId;
        public final String toUserId;
        public final String messageId;
        public final String body;
        public final String money;
        public final long time = System.currentTimeMillis() / 1000;
        public boolean read;

        Notice(int type, String fromUserId, Ads.Ad ad, String body, String money) {
            this.type = type;
            this.fromUserId = fromUserId;
            this.toUserId = ad.userId;
            this.messageId = ad.messageId;
            this.body = body;
            this.money = money;
        }
    }

    /** No notice of what authors do to their own ads. */
    void add(int type, Account from, Ads.Ad ad, String body, String money) {
        if (!from.userId.equals(ad.userId)) {
            list.add(new Notice(type, from.userId, ad, body, money));
        }
    }
}
