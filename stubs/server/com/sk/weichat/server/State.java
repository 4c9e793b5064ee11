package com.sk.weichat.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server's memory: users, sessions, SMS codes, and the catalog read from data.json.
 */
public class State {
    static final long CODE_LIFE = TimeUnit.MINUTES.toMillis(5);

    /** coins, levels, agreement texts, settings */
    public final JSONObject catalog = load();
    public final Wallets wallets = new Wallets(this);
    /** by telephone (area code + phone) */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** access token -> userId */
    final Map<String, String> tokens = new HashMap<>();
    /** telephone -> last code sent */
    final Map<String, SmsCode> smsCodes = new HashMap<>();
    /** friends, follows, friend requests, rooms */
    public final Social social = new Social(this);
    private final SecureRandom random = new SecureRandom();
    private int lastUserId = 10000000;
    /** ads, gifts and watch tasks */
    public final Ads ads = new Ads(this);
    /** likes, comments and tips on ads, for their authors */
    public final Notices notices = new Notices();
    /** text posts (MSG_ADD_URL), oldest first */
    public final List<JSONObject> posts = new ArrayList<>();

    static class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static JSONObject load() {
        try {
            return JSON.parseObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/com/sk/weichat/server/data.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server data", e);
        }
    }

    static String telephone(String areaCode, String phone) {
        return areaCode + phone;
    }

    public Account account(String userId) {
        for (Account account : accounts.values()) {
            if (account.userId.equals(userId)) {
                return account;
            }
        }
        return null;
    }

    Account userOfToken(String token) {
        String userId = tokens.get(token);
        return userId == null ? null : account(userId);
    }

    Account inviter(String inviteCode) {
        for (Account account : accounts.values()) {
            if (inviteCode.equalsIgnoreCase(account.inviteCode)) {
                return account;
            }
        }
        return null;
    }

    Account create(String areaCode, String phone) {
        Account account = new Account(String.valueOf(++lastUserId), areaCode, telephone(areaCode, phone));
        account.inviteCode = Long.toString(lastUserId * 7919L % 2176782336L, 36).toUpperCase();
        account.levelCode = catalog.getJSONArray("levels").getJSONObject(0).getString("levelCode");
        for (Object coin : catalog.getJSONArray("coins")) {
            account.wallets.put(((JSONObject) coin).getString("coinName"), BigDecimal.ZERO);
        }
        accounts.put(account.telephone, account);
        return account;
    }

    String newToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.userId);
        return token;
    }

    void dropTokens(Account account) {
        tokens.values().removeIf(account.userId::equals);
    }

    void sendCode(String telephone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(telephone, new SmsCode(code, System.currentTimeMillis() + CODE_LIFE));
    }

    /** Refuses a code that wasn't sent to this phone or has run out. */
    void checkCode(String telephone, String code) {
        SmsCode sent = smsCodes.get(telephone);
        if (sent == null || !sent.code.equals(code)) {
            throw new StandInServer.Refused("验证码错误");
        }
        if (sent.expires < System.currentTimeMillis()) {
            throw new StandInServer.Refused("验证码已过期，请重新获取");
        }
    }
}
