package com.sk.weichat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.server.StandInServer.Refused;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The wallets: balance per user and coin (Account.wallets), the ledger of bills, deposit addresses,
 * deposits, withdrawals and saved withdrawal addresses. Other areas move money through
 * credit/debit and check the pay password with checkPayPassword.
 */
public class Wallets {
    private final State state;
    /** deposit address -> owner and coin */
    private final Map<String, Deposit> addresses = new HashMap<>();
    /** by userId, newest last */
    private final Map<String, List<JSONObject>> bills = new HashMap<>();
    private final Map<String, List<JSONObject>> charges = new HashMap<>();
    private final Map<String, List<JSONObject>> withdrawals = new HashMap<>();
    private final Map<String, List<JSONObject>> addressBooks = new HashMap<>();

    static class Deposit {
        final String userId;
        final String coin;
        final String flag;

        Deposit(String userId, String coin, String flag) {
            this.userId = userId;
            this.coin = coin;
            this.flag = flag;
        }
    }

    Wallets(State state) {
        this.state = state;
    }

    /** The catalog entry of a coin, by its name or one of its other names. */
    public JSONObject coin(String name) {
        for (Object item : state.catalog.getJSONArray("coins")) {
            JSONObject coin = (JSONObject) item;
            if (coin.getString("coinName").equals(name) || coin.getJSONArray("aliases").contains(name)) {
                return coin;
            }
        }
        throw new Refused("币种不存在");
    }

    public BigDecimal balance(Account user, String coin) {
        return user.wallets.get(coin(coin).getString("coinName"));
    }

    /** Adds to the balance and writes a bill of the given type (a billTypes enName). */
    public void credit(Account user, String coin, BigDecimal amount, BigDecimal fee, String type) {
        String name = coin(coin).getString("coinName");
        user.wallets.put(name, user.wallets.get(name).add(amount));
        bill(user, name, amount, fee, type);
    }

    /** Takes amount + fee off the balance, refusing when it is short, and writes a bill of -amount. */
    public void debit(Account user, String coin, BigDecimal amount, BigDecimal fee, String type) {
        String name = coin(coin).getString("coinName");
        BigDecimal left = user.wallets.get(name).subtract(amount).subtract(fee);
        if (left.signum() < 0) {
            throw new Refused("余额不足");
        }
        user.wallets.put(name, left);
        bill(user, name, amount.negate(), fee, type);
    }

    /** Refuses a pay password (its MD5, as the app sends it) that isn't the user's. */
    public void checkPayPassword(Account user, String payPassword) {
        if (user.payPassword == null || !user.payPassword.equals(payPassword)) {
            throw new Refused("支付密码错误");
        }
    }

    /** A positive amount from a request parameter. */
    public static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            if (amount.signum() > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refused(text.isEmpty() ? "数量不能为空" : "数量不正确");
    }

    /** amount * percent / 100, to 8 places. */
    static BigDecimal percent(BigDecimal amount, String percent) {
        return amount.multiply(new BigDecimal(percent)).divide(new BigDecimal(100), 8, RoundingMode.DOWN);
    }

    static String text(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void bill(Account user, String coin, BigDecimal amount, BigDecimal fee, String type) {
        JSONObject bill = new JSONObject(true);
        bill.put("type", type);
        bill.put("typeName", type);
        for (Object item : state.catalog.getJSONArray("billTypes")) {
            if (type.equals(((JSONObject) item).getString("enName"))) {
                bill.put("typeName", ((JSONObject) item).getString("cnName"));
            }
        }
        bill.put("coin", coin);
        bill.put("amount", text(amount));
        bill.put("fee", text(fee));
        bill.put("createTime", now());
        list(bills, user).add(bill);
    }

    static List<JSONObject> list(Map<String, List<JSONObject>> lists, Account user) {
        return lists.computeIfAbsent(user.userId, k -> new ArrayList<>());
    }

    /** The user's deposit address for a coin and chain flag ("0" ERC20, "1" OMNI), made on first ask. */
    public String depositAddress(Account user, String coin, String flag) {
        String address = findAddress(user, coin, flag);
        if (address.isEmpty()) {
            String hex = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            address = "1".equals(flag) ? "1" + hex.substring(0, 33) : "0x" + hex.substring(0, 40);
            addresses.put(address, new Deposit(user.userId, coin(coin).getString("coinName"), flag));
        }
        return address;
    }

    /** The deposit address already made, or "". */
    String findAddress(Account user, String coin, String flag) {
        String name = coin(coin).getString("coinName");
        for (Map.Entry<String, Deposit> entry : addresses.entrySet()) {
            Deposit deposit = entry.getValue();
            if (deposit.userId.equals(user.userId) && deposit.coin.equals(name) && deposit.flag.equals(flag)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /** Money arriving at a deposit address from outside, as the chain reports it. */
    void deposit(String address, BigDecimal amount) {
        Deposit deposit = addresses.get(address);
        if (deposit == null) {
            throw new IllegalArgumentException("not a deposit address: " + address);
        }
        Account user = state.account(deposit.userId);
        credit(user, deposit.coin, amount, BigDecimal.ZERO, "DEPOSIT");
        JSONObject charge = new JSONObject(true);
        charge.put("coinName", deposit.coin);
        charge.put("totalAmount", text(amount));
        charge.put("address", address);
        charge.put("status", "1");
        charge.put("createTime", now());
        list(charges, user).add(charge);
    }

    /** A withdrawal to an outside address: amount plus the coin's fee leave the balance; it waits for review. */
    void withdraw(Account user, String coin, String address, BigDecimal amount, String type) {
        JSONObject info = coin(coin);
        BigDecimal fee = percent(amount, info.getString("transferRate"));
        debit(user, coin, amount, fee, "WITHDRAW");
        JSONObject record = new JSONObject(true);
        record.put("coinName", info.getString("coinName"));
        record.put("totalAmount", text(amount));
        record.put("fee", text(fee));
        record.put("address", address);
        record.put("type", type);
        record.put("remark", "");
        record.put("status", "0");
        record.put("createTime", now());
        list(withdrawals, user).add(record);
    }

    /** Exchanges amount of the pair's source coin into its target at the catalog prices, less the user's level fee. */
    void exchange(Account user, JSONObject pair, BigDecimal amount) {
        JSONObject from = coin(pair.getString("from"));
        JSONObject to = coin(pair.getString("to"));
        BigDecimal gross = amount.multiply(new BigDecimal(from.getString("price")))
                .divide(new BigDecimal(to.getString("price")), 8, RoundingMode.DOWN);
        BigDecimal fee = percent(gross, exchangeFee(user).getString(pair.getString("rate")));
        debit(user, from.getString("coinName"), amount, BigDecimal.ZERO, pair.getString("type") + "_OUT");
        credit(user, to.getString("coinName"), gross.subtract(fee), fee, pair.getString("type") + "_IN");
    }

    /** The exchange fee row of the user's level. */
    JSONObject exchangeFee(Account user) {
        int level = user.level();
        for (Object row : state.catalog.getJSONArray("exchangeFees")) {
            if (((JSONObject) row).getIntValue("level") == level) {
                return (JSONObject) row;
            }
        }
        throw new IllegalStateException("no exchange fee for level " + level);
    }

    void saveAddress(Account user, String address, String remark) {
        for (JSONObject saved : list(addressBooks, user)) {
            if (saved.getString("address").equals(address)) {
                throw new Refused("地址已存在");
            }
        }
        JSONObject entry = new JSONObject(true);
        entry.put("address", address);
        entry.put("remark", remark);
        entry.put("type", address.matches("0x[0-9a-fA-F]{40}") ? "1" : address.matches("[13][1-9A-Za-z]{25,34}") ? "2" : "3");
        entry.put("createTime", now());
        list(addressBooks, user).add(entry);
    }

    List<JSONObject> bills(Account user) {
        return list(bills, user);
    }

    List<JSONObject> charges(Account user) {
        return list(charges, user);
    }

    List<JSONObject> withdrawals(Account user) {
        return list(withdrawals, user);
    }

    List<JSONObject> addressBook(Account user) {
        return list(addressBooks, user);
    }

    /** The value in USDT of every coin the user holds, and of the withdrawals still under review. */
    JSONObject assets(Account user) {
        JSONArray rows = new JSONArray();
        BigDecimal available = BigDecimal.ZERO;
        for (Object item : state.catalog.getJSONArray("coins")) {
            JSONObject coin = (JSONObject) item;
            BigDecimal balance = user.wallets.get(coin.getString("coinName"));
            BigDecimal value = balance.multiply(new BigDecimal(coin.getString("price")));
            available = available.add(value);
            JSONObject row = new JSONObject(true);
            row.put("coinName", coin.getString("coinName"));
            row.put("nameCN", coin.getString("name"));
            row.put("logo", coin.getString("logo"));
            row.put("balance", text(balance));
            row.put("cnyBalance", text(value));
            row.put("percentChange", coin.getString("percentChange"));
            rows.add(row);
        }
        BigDecimal frozen = BigDecimal.ZERO;
        for (JSONObject record : withdrawals(user)) {
            if ("0".equals(record.getString("status"))) {
                frozen = frozen.add(new BigDecimal(record.getString("totalAmount")).add(new BigDecimal(record.getString("fee")))
                        .multiply(new BigDecimal(coin(record.getString("coinName")).getString("price"))));
            }
        }
        JSONObject assets = new JSONObject(true);
        assets.put("totalMoney", text(available.add(frozen)));
        assets.put("cnyBalance", text(available));
        assets.put("cnyFrozenBalance", text(frozen));
        assets.put("data", rows);
        return assets;
    }
}
