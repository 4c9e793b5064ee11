/*
 * Holds a coin's name, logo URL, minimum amount and tag, plus the WALLETLISTCLICK key string. Its
 * constructors take two, three or four of these values, and every field except maxNum has a getter
 * and a setter.
 */
package com.sk.weichat.ui.wallet;

public class WalletConstans {


    public static final String WALLETLISTCLICK = "wallet_item_click";
    // 币种名字
    private String coinName;
    // 币种logo
    private String logoUrl;
    // 最大数额
    private String maxNum;
    // 最小数额
    private String minNum;
    // 标记
    private String tag;

    public String getMinNum() {
        return minNum;
    }

    /**
     * Any field a constructor does not set stays null; for example, the two-argument form leaves
     * tag, minNum and maxNum null.
     */
    public WalletConstans(String tag, String coinName, String logoUrl, String minNum) {
        this.tag = tag;
        this.coinName = coinName;
        this.logoUrl = logoUrl;
        this.minNum = minNum;
    }

    public void setMinNum(String minNum) {
        this.minNum = minNum;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public WalletConstans(String tag, String coinName, String logoUrl) {
        this.tag = tag;
        this.coinName = coinName;
        this.logoUrl = logoUrl;
    }

    public WalletConstans(String coinName, String logoUrl) {
        this.coinName = coinName;
        this.logoUrl = logoUrl;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
