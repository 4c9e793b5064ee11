package com.sk.weichat.otc;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;
import com.sk.weichat.server.StandInServer;
import com.sk.weichat.ui.otc.OTCMineTransFragment;
import com.sk.weichat.ui.otc.OtcActivity;
import com.sk.weichat.ui.otc.OtcBuyActivity;
import com.sk.weichat.ui.otc.OtcFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class OtcTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new user, logged in, with coin deposited to the wallet. */
    static Account user(StandInServer server, String phone, String coin, String amount) {
        StandIn.register(server, phone, "secret1", "123456");
        Account account = server.state.accounts.get("86" + phone);
        server.deposit(server.state.wallets.depositAddress(account, coin, "0"), amount);
        return account;
    }

    /** Types the pay password into the dialog the screen has just opened. */
    static void pay(String password) {
        ShadowToast.reset();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etPassword)).setText(password);
    }

    static void assertBalance(String expected, Account account, String coin) {
        assertEquals(0, new BigDecimal(expected).compareTo(account.wallets.get(coin)));
    }

    /** OTC 发布 → buy or sell form, filled and confirmed with the pay password. */
    private OtcBuyActivity post(String tag, String amount, String price) {
        OtcActivity otc = Robolectric.buildActivity(OtcActivity.class).setup().get();
        click(otc, R.id.llRelease);
        ShadowDialog.getLatestDialog().findViewById("SELL".equals(tag) ? R.id.tvReleaseLend : R.id.tvReleaseBorrow).performClick();
        OtcBuyActivity buy = Robolectric.buildActivity(OtcBuyActivity.class, nextStarted(otc)).setup().get();
        waitFor(() -> "官方指导价0.5".contentEquals(((TextView) buy.findViewById(R.id.tvPrice)).getText()));
        type(buy, R.id.etAmount, amount);
        type(buy, R.id.etPrice, price);
        ShadowToast.reset();
        click(buy, R.id.tvConfirm);
        return buy;
    }

    /** The laid-out list of a tab once the server's rows are in it. */
    static RecyclerView rows(Fragment fragment, int count) {
        waitFor(() -> {
            RecyclerView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler);
            return list != null && list.getAdapter().getItemCount() == count;
        });
        RecyclerView list = fragment.getView().findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static Fragment tab(OtcActivity otc, Class<?> type, int which) {
        for (Fragment fragment : otc.getSupportFragmentManager().getFragments()) {
            for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page) && page.getArguments().getInt("which") == which) {
                    return page;
                }
            }
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postedSellOrderFreezesTheCoin() {
        Account maker = user(server, "13800000011", "note", "100");
        OtcBuyActivity buy = post("SELL", "60", "2");
        assertEquals("我要卖", text(buy.getWindow().getDecorView(), R.id.tv_title_center));
        pay("123456");
        waitForToast("成功");
        assertTrue(buy.isFinishing());
        assertBalance("40", maker, "note");
    }

    @Test
    public void postChecksAmountPriceBalanceAndPayPassword() {
        Account maker = user(server, "13800000012", "USDT", "100");
        OtcBuyActivity buy = post("BUY", "", "2");
        waitForToast("请输入数量");
        type(buy, R.id.etAmount, "100");
        type(buy, R.id.etPrice, "");
        click(buy, R.id.tvConfirm);
        waitForToast("请输入价格");
        type(buy, R.id.etPrice, "2");
        click(buy, R.id.tvConfirm);
        pay("654321");
        waitForToast("支付密码错误");
        click(buy, R.id.tvConfirm);
        pay("123456");
        waitForToast("余额不足");
        assertFalse(buy.isFinishing());
        assertBalance("100", maker, "USDT");
    }

    @Test
    public void takingASellOrderSwapsCoinForUsdt() {
        Account maker = user(server, "13800000013", "note", "100");
        post("SELL", "50", "2");
        pay("123456");
        waitForToast("成功");
        Account taker = user(server, "13800000014", "USDT", "100");

        OtcActivity otc = Robolectric.buildActivity(OtcActivity.class).setup().visible().get();
        View row = rows(tab(otc, OtcFragment.class, 0), 1).getChildAt(0);
        assertEquals("13800000013", text(row, R.id.tvNickName));
        assertEquals("2USDT", text(row, R.id.tvPrice));
        assertEquals("数量 50note", text(row, R.id.tvCount));
        assertEquals("10-10000", text(row, R.id.tvLimitCount));
        row.findViewById(R.id.tvSellOrBuy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etAmount)).setText("20");
        dialog.findViewById(R.id.tvDeal).performClick();
        pay("123456");
        waitForToast("成功");
        assertFalse(dialog.isShowing());

        assertBalance("20", taker, "note");
        assertBalance("60", taker, "USDT");
        assertBalance("40", maker, "USDT");
        assertBalance("50", maker, "note");
    }

    @Test
    public void takeChecksAmountRangeAndWhatIsLeft() {
        user(server, "13800000015", "note", "100");
        post("SELL", "30", "1");
        pay("123456");
        waitForToast("成功");
        Account taker = user(server, "13800000016", "USDT", "100");

        OtcActivity otc = Robolectric.buildActivity(OtcActivity.class).setup().visible().get();
        rows(tab(otc, OtcFragment.class, 0), 1).getChildAt(0).findViewById(R.id.tvSellOrBuy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        dialog.findViewById(R.id.tvDeal).performClick();
        waitForToast("请输入数量");
        for (String amount : new String[]{"5", "40"}) {
            ((TextView) dialog.findViewById(R.id.etAmount)).setText(amount);
            dialog.findViewById(R.id.tvDeal).performClick();
            pay("123456");
            waitForToast("5".equals(amount) ? "单笔数量须在10-10000之间" : "订单剩余数量不足");
        }
        assertTrue(dialog.isShowing());
        assertBalance("100", taker, "USDT");
    }

    @Test
    public void myTradesListMyOwnOrdersNotTheMarket() {
        user(server, "13800000017", "note", "100");
        post("SELL", "10", "1");
        pay("123456");
        waitForToast("成功");
        post("SELL", "20", "1");
        pay("123456");
        waitForToast("成功");

        OtcActivity otc = Robolectric.buildActivity(OtcActivity.class).setup().visible().get();
        rows(tab(otc, OtcFragment.class, 0), 0);
        click(otc, R.id.rbMineTrans);
        waitFor(() -> otc.getSupportFragmentManager().getFragments().size() == 2);
        assertEquals(2, rows(tab(otc, OTCMineTransFragment.class, -1), 2).getChildCount());
    }
}
