package com.sk.weichat.server;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A user as the stand-in server keeps it. Passwords are the MD5 hex the app sends.
 */
public class Account {
    public final String userId;
    /** area code + phone, e.g. "8613800000000" */
    public final String telephone;
    public final String areaCode;
    public String password;
    public String payPassword;
    public String nickName;
    public int sex;
    public String inviteCode;
    public String inviterId;
    public int approveStatus;
    public int userType = 1;
    public String levelCode;
    public String pushRegId;
    /** balance per coin name */
    public final Map<String, BigDecimal> wallets = new LinkedHashMap<>();
    public final Set<String> friends = new LinkedHashSet<>();
    public final Set<String> follows = new LinkedHashSet<>();

    Account(String userId, String areaCode, String telephone) {
        this.userId = userId;
        this.areaCode = areaCode;
        this.telephone = telephone;
    }

    /** The user level (exchange fees): 1 once real-name verified; no experience is earned here. */
    public int level() {
        return approveStatus == 1 ? 1 : 0;
    }

    /** What others may see of this user (the User bean). */
    public JSONObject profile() {
        JSONObject user = new JSONObject(true);
        user.put("userId", userId);
        user.put("randomId", String.valueOf(Long.parseLong(userId) * 48271L % 90000000L + 10000000L));
        user.put("nickName", nickName);
        user.put("telephone", telephone);
        user.put("areaCode", areaCode);
        user.put("sex", sex);
        user.put("inviteCode", inviteCode);
        user.put("approveStatus", approveStatus);
        user.put("userType", userType);
        user.put("randomId", userId);
        user.put("level", level());
        user.put("empirical", "0");
        return user;
    }
}
