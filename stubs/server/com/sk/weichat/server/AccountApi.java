package com.sk.weichat.server;

import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;

/**
 * Register, SMS codes, log in and out, password reset, agreement texts, and the user's own profile and level.
 */
class AccountApi {
    private final State state;

    /**
     * Handlers added through open never read r.user; those added through login use it as the
     * calling account. INVITECODE_STATUS gives 0 when the catalog lacks inviteCodeStatus, as
     * fastjson's getIntValue does for a missing key.
     */
    AccountApi(StandInServer server) {
        state = server.state;
        server.open("INVITECODE_STATUS", r -> state.catalog.getIntValue("inviteCodeStatus"));
        server.open("SEND_AUTH_CODE", this::sendAuthCode);
        server.open("VERRTIFYCODE", this::verifyCode);
        server.open("USER_REGISTER", this::register);
        server.open("USER_LOGIN", this::login);
        server.open("USER_AGREEMENT", this::agreement);
        server.open("RESET_PASSWORD", this::resetPassword);
        server.open("USER_LOGOUT", this::logout);
        server.login("USER_GET_URL", this::user);
        server.login("USER_UPDATE", this::update);
        server.login("LEVEL_LIST", this::level);
        server.login("PUSH_REG_ID", this::pushRegId);
    }

    private Object sendAuthCode(Request r) {
        String telephone = telephone(r, "telephone");
        // Both ticket and andstr must be non-empty before a code goes out; isRegister 1 asks for
        // an unused number, 2 for a registered one, and any other value skips both checks.
        if (r.param("ticket").isEmpty() || r.param("andstr").isEmpty()) {
            throw new Refused("请先完成安全验证");
        }
        boolean registered = state.accounts.containsKey(telephone);
        if ("1".equals(r.param("isRegister")) && registered) {
            throw new Refused("该手机号已注册");
        }
        if ("2".equals(r.param("isRegister")) && !registered) {
            throw new Refused("该手机号未注册");
        }
        state.sendCode(telephone);
        return null;
    }

    private Object verifyCode(Request r) {
        // The code is checked but left stored, so register can check the same code again
        // afterwards.
        state.checkCode(telephone(r, "phone"), r.param("randcode"));
        inviter(r);
        return null;
    }

    private Object register(Request r) {
        String telephone = telephone(r, "telephone");
        if (state.accounts.containsKey(telephone)) {
            throw new Refused("该手机号已注册");
        }
        state.checkCode(telephone, r.param("randcode"));
        String password = r.required("password", "密码不能为空");
        String payPassword = r.required("payPassWord", "交易密码不能为空");
        Account inviter = inviter(r);
        // The code is removed only after every check has passed, so a registration refused for an
        // empty password or a wrong invite code keeps it for a retry.
        state.smsCodes.remove(telephone);
        Account account = state.create(r.param("areaCode"), r.param("telephone"));
        account.password = password;
        account.payPassword = payPassword;
        // An empty nickname falls back to the number as sent; sex is 0 only for "0", so a missing
        // value gives 1.
        account.nickName = r.param("nickname").isEmpty() ? r.param("telephone") : r.param("nickname");
        account.sex = "0".equals(r.param("sex")) ? 0 : 1;
        account.inviterId = inviter == null ? null : inviter.userId;
        return session(account);
    }

    private Object login(Request r) {
        Account account = state.accounts.get(telephone(r, "telephone"));
        // An unknown number and a wrong password give the same refusal.
        if (account == null || !account.password.equals(r.param("password"))) {
            throw new Refused("账号或密码错误");
        }
        return session(account);
    }

    private Object agreement(Request r) {
        String text = state.catalog.getJSONObject("agreements").getString(r.param("type"));
        if (text == null) {
            throw new Refused("协议不存在");
        }
        JSONObject data = new JSONObject();
        data.put("userAgreement", text);
        return data;
    }

    private Object resetPassword(Request r) {
        String telephone = telephone(r, "telephone");
        Account account = state.accounts.get(telephone);
        if (account == null) {
            throw new Refused("该手机号未注册");
        }
        // The code is checked only once the number is known to be registered, and removed after
        // the new password is stored.
        state.checkCode(telephone, r.param("randcode"));
        account.password = r.required("newPassword", "密码不能为空");
        state.smsCodes.remove(telephone);
        state.dropTokens(account);
        return null;
    }

    private Object logout(Request r) {
        // Removing a token that is missing or already gone changes nothing, so logout never
        // refuses.
        state.tokens.remove(r.param("access_token"));
        return null;
    }

    private Object user(Request r) {
        // An empty userId means the caller's own profile; friends adds the relation between the
        // caller and that user.
        Account account = r.param("userId").isEmpty() ? r.user : state.account(r.param("userId"));
        if (account == null) {
            throw new Refused("用户不存在");
        }
        JSONObject profile = account.profile();
        profile.put("friends", state.social.relation(r.user, account));
        return profile;
    }

    private Object update(Request r) {
        r.user.nickName = r.required("nickname", "昵称不能为空");
        return r.user.profile();
    }

    private Object pushRegId(Request r) {
        r.user.pushRegId = r.required("regId", "缺少推送 id");
        return null;
    }

    private Object level(Request r) {
        JSONObject data = new JSONObject();
        for (Object level : state.catalog.getJSONArray("levels")) {
            // If no level matches the user's levelCode, myTalent is left out; if several match,
            // the last one wins.
            if (((JSONObject) level).getString("levelCode").equals(r.user.levelCode)) {
                data.put("myTalent", level);
            }
        }
        data.put("sysTalents", state.catalog.getJSONArray("levels"));
        return data;
    }

    private String telephone(Request r, String name) {
        // A missing areaCode defaults to 86 before State.telephone builds the account key; an
        // empty number is refused.
        String areaCode = r.param("areaCode").isEmpty() ? "86" : r.param("areaCode");
        return State.telephone(areaCode, r.required(name, "手机号不能为空"));
    }

    /** The user whose invite code was given; refuses a wrong code, or none where one is needed. */
    private Account inviter(Request r) {
        String inviteCode = r.param("inviteCode");
        if (inviteCode.isEmpty()) {
            // With no invite code, inviteCodeStatus 1 makes one mandatory; any other value lets
            // the user register uninvited.
            if (state.catalog.getIntValue("inviteCodeStatus") == 1) {
                throw new Refused("请输入邀请码");
            }
            return null;
        }
        Account inviter = state.inviter(inviteCode);
        if (inviter == null) {
            throw new Refused("邀请码不存在");
        }
        return inviter;
    }

    /** A new session: the login/register reply. */
    private JSONObject session(Account account) {
        JSONObject data = account.profile();
        data.put("accessToken", state.newToken(account));
        // 7 * 24 * 3600 = 604800, a week in seconds; payPassword is 1 once a pay password is set,
        // which register always does since payPassWord is required.
        data.put("expiresIn", 7 * 24 * 3600);
        data.put("payPassword", account.payPassword == null ? 0 : 1);
        data.put("settings", new JSONObject());
        return data;
    }
}
