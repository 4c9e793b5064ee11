/*
 * Carries one transfer's details (tag, type, amount, count, greeting, pay password, coin name and
 * target friend), all set once through the constructor.
 */
package com.sk.weichat.ui.mine;

import com.sk.weichat.bean.Friend;

/**
 * 向好友转账的事件：转账页输完支付密码后发出
 */
public class FriendConstans {
    // 标记，如 TRANSFER
    private String tag;
    private String type;
    private String money;
    private String count;
    private String greetings;
    private String payPassword;
    private String coinName;
    private Friend friend;

    /**
     * Seven parameters are strings in a fixed order, so swapping two arguments such as type and
     * count still compiles.
     */
    public FriendConstans(String tag, String type, String money, String count, String greetings, String payPassword, String coinName, Friend friend) {
        this.tag = tag;
        this.type = type;
        this.money = money;
        this.count = count;
        this.greetings = greetings;
        this.payPassword = payPassword;
        this.coinName = coinName;
        this.friend = friend;
    }
}
