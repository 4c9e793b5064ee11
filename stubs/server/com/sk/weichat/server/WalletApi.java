package com.sk.weichat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wallet assets and coin info, deposit addresses and records, withdrawals and the withdrawal address
 * book, the bill ledger, flash exchanges and their fees, and setting the pay password.
 */
class WalletApi {
    private final State state;
    private final Wallets wallets;

    WalletApi(StandInServer server) {
        state = server.state;
        wallets = state.wallets;
        server.login("WALLET_LIST", r -> wallets.assets(r.user));
        server.login("WALLET_INFO", this::info);
        server.login("CREATEADDRESS", this::createAddress);
        server.login("CREATE_ADDRESS", this::saveAddress);
        server.login("WALLET_ADDERSS_LIST", r -> page(r, wallets.addressBook(r.user)));
        server.login("WALLET_WITHDRAW", this::withdraw);
        server.login("WALLET_WITHDRAW_RECORE", r -> page(r, wallets.withdrawals(r.user)));
        server.login("WALLET_CHARGE_RECORD", r -> page(r, wallets.charges(r.user)));
        server.login("WALLET_BILL", this::bill);
        server.login("WALLET_BILL_TYPE", r -> state.catalog.getJSONArray("billTypes"));
        server.login("USDT_FEE", r -> rate(wallets.coin("USDT").getString("transferRate")));
        server.login("FLASH_EXCHANGE", r -> exchange(r, "FLASH_EXCHANGE"));
        server.login("FLASH_EXCHANGE_USDT", r -> exchange(r, "FLASH_EXCHANGE_USDT"));
        server.login("FLASH_EXCHANGE_FEE", r -> state.catalog.getJSONArray("exchangeFees"));
        server.login("COIN_LIST", this::coins);
        server.login("UPDATE_PAY_PASSWORD", this::payPassword);
    }

    private Object info(Request r) {
        JSONObject coin = wallets.coin(r.tail);
        JSONObject fee = wallets.exchangeFee(r.user);
        JSONObject info = new JSONObject(true);
        info.put("coinName", coin.getString("coinName"));
        info.put("balance", Wallets.text(wallets.balance(r.user, r.tail)));
        info.put("address", wallets.findAddress(r.user, r.tail, "0"));
        info.put("extraAddress", wallets.findAddress(r.user, r.tail, "1"));
        info.put("transferRate", coin.getString("transferRate"));
        info.put("redRate", coin.getString("redRate"));
        info.put("xToLRate", fee.getString("convert"));
        info.put("lToURate", fee.getString("lToUConvert"));
        return info;
    }

    private Object createAddress(Request r) {
        String flag = r.param("flag").isEmpty() ? "0" : r.param("flag");
        JSONObject data = new JSONObject();
        data.put("data", wallets.depositAddress(r.user, r.required("coinName", "币种不能为空"), flag));
        return data;
    }

    private Object saveAddress(Request r) {
        wallets.saveAddress(r.user, r.required("address", "地址不能为空"), r.param("remark"));
        return null;
    }

    private Object withdraw(Request r) {
        String address = r.required("address", "钱包地址不能为空");
        String coin = r.required("coinName", "币种不能为空");
        wallets.coin(coin);
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        wallets.withdraw(r.user, coin, address, Wallets.amount(r.param("totalAmount")), r.param("type"));
        return null;
    }

    private Object bill(Request r) {
        String coin = r.param("coin").isEmpty() ? "" : wallets.coin(r.param("coin")).getString("coinName");
        List<String> types = new ArrayList<>();
        for (String type : r.param("stringType").split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject bill : wallets.bills(r.user)) {
            if ((coin.isEmpty() || coin.equals(bill.getString("coin"))) && (types.isEmpty() || types.contains(bill.getString("type")))) {
                rows.add(bill);
            }
        }
        return page(r, rows);
    }

    private Object exchange(Request r, String field) {
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        wallets.exchange(r.user, state.catalog.getJSONObject("exchanges").getJSONObject(field), Wallets.amount(r.param("amount")));
        return null;
    }

    private Object coins(Request r) {
        JSONObject data = new JSONObject();
        data.put("coinList", coinList(state));
        return data;
    }

    /** Every coin as {name, logo}. */
    static JSONArray coinList(State state) {
        JSONArray coinList = new JSONArray();
        for (Object item : state.catalog.getJSONArray("coins")) {
            JSONObject coin = new JSONObject(true);
            coin.put("name", ((JSONObject) item).getString("coinName"));
            coin.put("logo", ((JSONObject) item).getString("logo"));
            coinList.add(coin);
        }
        return coinList;
    }

    private Object payPassword(Request r) {
        if (r.user.payPassword != null && !r.user.payPassword.equals(r.param("oldPayPassword"))) {
            throw new Refused("原支付密码错误");
        }
        r.user.payPassword = r.required("payPassword", "支付密码不能为空");
        return null;
    }

    private static JSONObject rate(String rate) {
        JSONObject data = new JSONObject();
        data.put("rate", rate);
        return data;
    }

    /** One page (page from 1, size rows) of a list kept oldest first, newest first. */
    static JSONObject page(Request r, List<JSONObject> oldestFirst) {
        List<JSONObject> rows = new ArrayList<>(oldestFirst);
        Collections.reverse(rows);
        int page = r.param("page").isEmpty() ? 1 : Integer.parseInt(r.param("page"));
        int size = r.param("size").isEmpty() ? 10 : Integer.parseInt(r.param("size"));
        int from = Math.min(rows.size(), (page - 1) * size);
        JSONObject data = new JSONObject(true);
        data.put("records", rows.subList(from, Math.min(rows.size(), from + size)));
        data.put("total", rows.size());
        data.put("current", page);
        data.put("size", size);
        return data;
    }
}
