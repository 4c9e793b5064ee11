package com.sk.weichat.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * OTC market (post an order, take one, my trades), loan offers (publish, list, my records), and the app categories
 * of the home panel, each with its apps.
 * Coin moves go through the users' wallets, so a trade or a lend offer shows in the wallet too.
 */
class OtcApi {
    static final String USDT = "USDT";
    private final State state;
    private final Wallets wallets;
    /** OTC orders and trades, loan offers; newest last */
    private final List<Order> orders = new ArrayList<>();
    private final List<Trade> trades = new ArrayList<>();
    private final List<Loan> loans = new ArrayList<>();
    private int lastId;

    OtcApi(StandInServer server) {
        state = server.state;
        wallets = state.wallets;
        server.login("OTC_SETTING", r -> state.catalog.getJSONObject("otc"));
        server.login("OTC_LIST", this::otcList);
        server.login("OTC_ENTRYORDER", this::entryOrder);
        server.login("BORROW_LIST", r -> page(r, loans, l -> l.type.equals(r.param("type")) && l.open()));
        server.login("BORROW_RECORD", r -> page(r, loans, l -> l.belongsTo(r.user) && l.type.equals(r.param("type"))));
        server.login("BORROW_RELEASE", this::release);
        server.login("APP_TYPE", r -> state.catalog.getJSONArray("appTypes"));
    }

    /** With a type: others' open orders of that type; without: my own orders and the trades I was in. */
    private Object otcList(Request r) {
        String type = r.param("type");
        if (type.isEmpty()) {
            List<Row> mine = new ArrayList<>(orders);
            mine.addAll(trades);
            mine.sort((a, b) -> a.seq - b.seq);
            return page(r, mine, row -> row.belongsTo(r.user));
        }
        return page(r, orders, o -> o.type.equals(type) && o.member != r.user && o.left.signum() > 0);
    }

    private Object entryOrder(Request r) {
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        String coin = wallets.coin(r.required("coinName", "请选择币种")).getString("coinName");
        BigDecimal amount = Wallets.amount(r.param("amount"));
        String type = r.param("type");
        if (!"0".equals(type) && !"1".equals(type)) {
            throw new Refused("交易类型错误");
        }
        if (r.param("orderId").isEmpty()) {
            BigDecimal price = positive(r.param("price"), "请输入正确的价格");
            Order order = new Order(r.user, coin, type, price, amount);
            // 卖单冻结币，买单冻结付款的 USDT
            wallets.debit(r.user, order.sells() ? coin : USDT, order.sells() ? amount : amount.multiply(price), BigDecimal.ZERO, "OTC_ORDER");
            orders.add(order);
            return order.id;
        }
        return take(r, coin, amount, type);
    }

    private Object take(Request r, String coin, BigDecimal amount, String type) {
        Order order = null;
        for (Order o : orders) {
            if (o.id.equals(r.param("orderId")) && o.member.userId.equals(r.param("dealMemberId")) && o.coin.equals(coin)) {
                order = o;
            }
        }
        if (order == null || order.left.signum() == 0) {
            throw new Refused("订单不存在或已成交");
        }
        if (order.member == r.user) {
            throw new Refused("不能和自己交易");
        }
        if (order.type.equals(type)) {
            throw new Refused("交易类型错误");
        }
        JSONObject setting = state.catalog.getJSONObject("otc");
        if (amount.compareTo(setting.getBigDecimal("minAmount")) < 0 || amount.compareTo(setting.getBigDecimal("maxAmount")) > 0) {
            throw new Refused("单笔数量须在" + setting.getString("minAmount") + "-" + setting.getString("maxAmount") + "之间");
        }
        if (amount.compareTo(order.left) > 0) {
            throw new Refused("订单剩余数量不足");
        }
        BigDecimal money = amount.multiply(order.price);
        // 挂单方的币或 USDT 挂单时已冻结，这里只从吃单方扣
        if (order.sells()) {
            wallets.debit(r.user, USDT, money, BigDecimal.ZERO, "OTC_BUY");
            wallets.credit(r.user, coin, amount, BigDecimal.ZERO, "OTC_BUY");
            wallets.credit(order.member, USDT, money, BigDecimal.ZERO, "OTC_SELL");
        } else {
            wallets.debit(r.user, coin, amount, BigDecimal.ZERO, "OTC_SELL");
            wallets.credit(r.user, USDT, money, BigDecimal.ZERO, "OTC_SELL");
            wallets.credit(order.member, coin, amount, BigDecimal.ZERO, "OTC_BUY");
        }
        order.left = order.left.subtract(amount);
        Trade trade = new Trade(order, r.user, amount);
        trades.add(trade);
        return trade.id;
    }

    private Object release(Request r) {
        wallets.checkPayPassword(r.user, r.param("payPassword"));
        String type = r.param("type");
        if (!"0".equals(type) && !"1".equals(type)) {
            throw new Refused("借贷类型错误");
        }
        Loan loan = new Loan(r.user, wallets.coin(r.required("borrowCoin", "请选择币种")).getString("coinName"), type,
                positive(r.param("borrowAmount"), "请输入正确的贷款金额"));
        loan.dayRate = number(r.param("dayRate"), "请输入正确的贷款利率");
        if (loan.dayRate.signum() < 0) {
            throw new Refused("请输入正确的贷款利率");
        }
        loan.period = r.required("period", "请选择借款天数");
        loan.location = r.param("location");
        loan.expires = loan.time + TimeUnit.DAYS.toMillis(positive(r.param("validDays"), "有效天数错误").longValue());
        if ("1".equals(type)) {
            wallets.debit(r.user, loan.coin, loan.amount, BigDecimal.ZERO, "LOAN_LEND");
        }
        loans.add(loan);
        return loan.id;
    }

    /** {records:[...]} for page/size (from 1), newest first. */
    private <T extends Row> JSONObject page(Request r, List<T> rows, Predicate<T> filter) {
        int page = Math.max(1, intParam(r, "page", 1));
        int size = Math.max(1, intParam(r, "size", 10));
        JSONArray records = new JSONArray();
        int skip = (page - 1) * size;
        for (int i = rows.size() - 1; i >= 0 && records.size() < size; i--) {
            T row = rows.get(i);
            if (filter.test(row) && skip-- <= 0) {
                records.add(row.row(r.user));
            }
        }
        JSONObject data = new JSONObject();
        data.put("records", records);
        return data;
    }

    private static int intParam(Request r, String name, int otherwise) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static BigDecimal number(String text, String message) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new Refused(message);
        }
    }

    private static BigDecimal positive(String text, String message) {
        BigDecimal value = number(text, message);
        if (value.signum() <= 0) {
            throw new Refused(message);
        }
        return value;
    }

    private abstract class Row {
        final int seq = ++lastId;
        final String id = String.valueOf(seq);
        final long time = System.currentTimeMillis();

        /** The time as the app shows it */
        String created() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        }

        abstract boolean belongsTo(Account account);

        abstract JSONObject row(Account viewer);
    }

    /** A row one member owns, in one coin, of one type. */
    private abstract class MemberRow extends Row {
        final Account member;
        final String coin;
        final String type;

        MemberRow(Account member, String coin, String type) {
            this.member = member;
            this.coin = coin;
            this.type = type;
        }

        @Override
        boolean belongsTo(Account account) {
            return member == account;
        }

        /** The row's id and its member, for the rest to be added. */
        JSONObject memberRow() {
            JSONObject row = new JSONObject(true);
            row.put("id", id);
            row.put("memberId", member.userId);
            row.put("nickname", member.nickName);
            return row;
        }
    }

    /** type "0" buy, "1" sell */
    private class Order extends MemberRow {
        final BigDecimal price;
        final BigDecimal amount;
        BigDecimal left;

        Order(Account member, String coin, String type, BigDecimal price, BigDecimal amount) {
            super(member, coin, type);
            this.price = price;
            this.amount = amount;
            left = amount;
        }

        boolean sells() {
            return "1".equals(type);
        }

        @Override
        JSONObject row(Account viewer) {
            JSONObject row = memberRow();
            row.put("coinName", coin);
            row.put("type", type);
            row.put("price", Wallets.text(price));
            row.put("amount", Wallets.text(left));
            row.put("totalAmount", Wallets.text(amount));
            row.put("money", Wallets.text(left.multiply(price)));
            row.put("status", left.signum() > 0 ? 0 : 1);
            row.put("createTime", created());
            return row;
        }
    }

    private class Trade extends Row {
        final Order order;
        final Account taker;
        final BigDecimal amount;

        Trade(Order order, Account taker, BigDecimal amount) {
            this.order = order;
            this.taker = taker;
            this.amount = amount;
        }

        @Override
        boolean belongsTo(Account account) {
            return taker == account || order.member == account;
        }

        /** As the viewer sees it: the side they took and the other party. */
        @Override
        JSONObject row(Account viewer) {
            boolean maker = order.member == viewer;
            JSONObject row = new JSONObject(true);
            row.put("id", id);
            row.put("orderId", order.id);
            row.put("nickname", (maker ? taker : order.member).nickName);
            row.put("coinName", order.coin);
            row.put("type", maker == order.sells() ? "1" : "0");
            row.put("price", Wallets.text(order.price));
            row.put("amount", Wallets.text(amount));
            row.put("money", Wallets.text(amount.multiply(order.price)));
            row.put("status", 1);
            row.put("createTime", created());
            return row;
        }
    }

    /** type "0" borrow, "1" lend */
    private class Loan extends MemberRow {
        final BigDecimal amount;
        BigDecimal dayRate;
        String period;
        String location;
        long expires;

        Loan(Account member, String coin, String type, BigDecimal amount) {
            super(member, coin, type);
            this.amount = amount;
        }

        boolean open() {
            return expires > System.currentTimeMillis();
        }

        @Override
        JSONObject row(Account viewer) {
            JSONObject row = memberRow();
            row.put("borrowCoin", coin);
            row.put("type", type);
            row.put("borrowAmount", Wallets.text(amount));
            row.put("dayRate", Wallets.text(dayRate));
            row.put("period", period);
            row.put("location", location);
            row.put("status", open() ? 0 : 1);
            row.put("createTime", time);
            return row;
        }
    }
}
