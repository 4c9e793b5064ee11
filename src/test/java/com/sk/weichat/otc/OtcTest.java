/*
 * Covers OTC trading reached from the wallet. `post` opens the buy or sell form, waits for its
 * price text and confirms it without paying, and `posted` adds the pay step and waits for the
 * success toast. The tests check the validation toasts, the coin frozen by a posted order, and the
 * swap of coin for USDT when another user takes an order. They also check the market and my-trades
 * lists, the error views after the server stops, and paging that adds rows on a pull-up.
 */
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
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.otc.OTCMineTransFragment;
import com.sk.weichat.ui.otc.OtcActivity;
import com.sk.weichat.ui.otc.OtcBuyActivity;
import com.sk.weichat.ui.otc.OtcFragment;
import com.sk.weichat.ui.wallet.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OtcTest extends StandInCase {

    /** The wallet's OTC entry. */
    private static OtcActivity otc() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        click(wallet, R.id.tvOtc);
        // OtcActivity is built from the intent the wallet's OTC entry started, the way a user
        // reaches it.
        return Robolectric.buildActivity(OtcActivity.class, nextStarted(wallet)).setup().visible().get();
    }

    /** OTC 发布 → buy or sell form, filled and confirmed with the pay password. */
    private OtcBuyActivity post(String tag, String amount, String price) {
        OtcActivity otc = otc();
        click(otc, R.id.llRelease);
        // "SELL" picks the dialog's tvReleaseLend option; any other tag picks tvReleaseBorrow.
        ShadowDialog.getLatestDialog().findViewById("SELL".equals(tag) ? R.id.tvReleaseLend : R.id.tvReleaseBorrow).performClick();
        OtcBuyActivity buy = Robolectric.buildActivity(OtcBuyActivity.class, nextStarted(otc)).setup().get();
        // The form is filled only after its price text reads exactly "官方指导价0.5".
        waitFor(() -> "官方指导价0.5".contentEquals(((TextView) buy.findViewById(R.id.tvPrice)).getText()));
        type(buy, R.id.etAmount, amount);
        type(buy, R.id.etPrice, price);
        ShadowToast.reset();
        click(buy, R.id.tvConfirm);
        // Returns before the pay step so callers can check validation toasts or pay with any
        // password.
        return buy;
    }

    private void posted(String tag, String amount, String price) {
        post(tag, amount, price);
        pay("123456");
        waitForToast("成功");
    }

    @Test
    public void postedSellOrderFreezesTheCoin() {
        Account maker = user("13800000011", "note", "100");
        OtcBuyActivity buy = post("SELL", "60", "2");
        assertEquals("我要卖", text(buy.getWindow().getDecorView(), R.id.tv_title_center));
        pay("123456");
        waitForToast("成功");
        assertTrue(buy.isFinishing());
        // Posting 60 of the 100 deposited leaves 40.
        assertBalance("40", maker, "note");
    }

    @Test
    public void postChecksAmountPriceBalanceAndPayPassword() {
        Account maker = user("13800000012", "USDT", "100");
        // Rejections come in order: empty amount, empty price, wrong pay password, then balance;
        // 100 at price 2 costs 200 USDT against the 100 deposited.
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
        // After the wrong password, confirming again opens a new pay dialog.
        click(buy, R.id.tvConfirm);
        pay("123456");
        waitForToast("余额不足");
        assertFalse(buy.isFinishing());
        // No rejected step may touch the USDT balance.
        assertBalance("100", maker, "USDT");
    }

    @Test
    public void takingASellOrderSwapsCoinForUsdt() {
        Account maker = user("13800000013", "note", "100");
        posted("SELL", "50", "2");
        Account taker = user("13800000014", "USDT", "100");

        OtcActivity otc = otc();
        // The market page with which 0 shows the maker's order as its only row.
        View row = rows(page(otc, OtcFragment.class, 0), 1).getChildAt(0);
        assertEquals("13800000013", text(row, R.id.tvNickName));
        assertEquals("2USDT", text(row, R.id.tvPrice));
        assertEquals("数量 50note", text(row, R.id.tvCount));
        // "10-10000" is the per-take amount range the take test also hits.
        assertEquals("10-10000", text(row, R.id.tvLimitCount));
        row.findViewById(R.id.tvSellOrBuy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etAmount)).setText("20");
        dialog.findViewById(R.id.tvDeal).performClick();
        pay("123456");
        waitForToast("成功");
        assertFalse(dialog.isShowing());

        // The taker gets 20 note for 20 × 2 = 40 USDT, leaving 60. The maker receives those 40
        // USDT, and its note stays at 50, the 100 deposited less the 50 posted.
        assertBalance("20", taker, "note");
        assertBalance("60", taker, "USDT");
        assertBalance("40", maker, "USDT");
        assertBalance("50", maker, "note");

        click(otc, R.id.rbMineTrans);
        // Opening the mine tab adds a second fragment to the manager.
        waitFor(() -> otc.getSupportFragmentManager().getFragments().size() == 2);
        View trade = rows(page(otc, OTCMineTransFragment.class, -1), 1).getChildAt(0);
        assertEquals("买入note", text(trade, R.id.tvCoinName));
        assertEquals("已完成", text(trade, R.id.tvStatus));
        assertEquals("20note", text(trade, R.id.tvCount));
        assertEquals("40USDT", text(trade, R.id.tvAmount));
        assertEquals("13800000013", text(trade, R.id.tvNickname));
        // The time must have the form yyyy-MM-dd HH:mm:ss.
        assertTrue(text(trade, R.id.tvTime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void takeChecksAmountRangeAndWhatIsLeft() {
        user("13800000015", "note", "100");
        posted("SELL", "30", "1");
        Account taker = user("13800000016", "USDT", "100");

        OtcActivity otc = otc();
        rows(page(otc, OtcFragment.class, 0), 1).getChildAt(0).findViewById(R.id.tvSellOrBuy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        dialog.findViewById(R.id.tvDeal).performClick();
        // Dealing with an empty amount is refused before any payment.
        waitForToast("请输入数量");
        for (String amount : new String[]{"5", "40"}) {
            ((TextView) dialog.findViewById(R.id.etAmount)).setText(amount);
            dialog.findViewById(R.id.tvDeal).performClick();
            pay("123456");
            // 5 is below the 10 minimum, and 40 exceeds the 30 still left on the order.
            waitForToast("5".equals(amount) ? "单笔数量须在10-10000之间" : "订单剩余数量不足");
        }
        assertTrue(dialog.isShowing());
        assertBalance("100", taker, "USDT");
        // With the server stopped, a valid deal can only end in the network-error toast.
        server.stop();
        dialog.findViewById(R.id.tvDeal).performClick();
        pay("123456");
        waitForToast("网络异常，请检查网络后重试");
    }

    @Test
    public void failedOrderSaysSoAndFailedListsShowTheErrorViewThatLoadsAgain() {
        user("13800000010", "note", "100");
        post("SELL", "10", "1");
        // Stopping the server between confirm and payment makes the order submission fail.
        server.stop();
        pay("123456");
        waitForToast("网络异常，请检查网络后重试");

        OtcActivity otc = Robolectric.buildActivity(OtcActivity.class).setup().visible().get();
        click(otc, R.id.rbMineTrans);
        waitFor(() -> otc.getSupportFragmentManager().getFragments().size() == 2);
        // Both the market list and the my-trades list must show the retrying error view.
        for (Fragment list : new Fragment[]{page(otc, OtcFragment.class, 0), page(otc, OTCMineTransFragment.class, -1)}) {
            StandIn.assertFailedLoadRetries(list.getView());
        }
    }

    @Test
    public void loadMoreAddsTheNextPage() {
        user("13800000018", "note", "1000");
        // Eleven orders of 10 each are posted, leaving 890 of the 1000 deposited.
        for (int i = 0; i < 11; i++) {
            posted("SELL", "10", "1");
        }
        user("13800000019", "USDT", "0");

        OtcActivity otc = otc();
        Fragment buy = page(otc, OtcFragment.class, 0);
        // The first load holds 10 rows, one short of the 11 posted.
        rows(buy, 10);
        View refresh = buy.getView().findViewById(R.id.smart_refresh);
        long time = SystemClock.uptimeMillis();
        // The finger drags up from y 1000 to 700 at x 500, and every event has the same time; the
        // pull-up must load the eleventh order.
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 1000}, {MotionEvent.ACTION_MOVE, 900},
                {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, move[0], 500, move[1], 0));
        }
        rows(buy, 11);
    }

    @Test
    public void myTradesListMyOwnOrdersNotTheMarket() {
        user("13800000017", "note", "100");
        posted("SELL", "10", "1");
        posted("SELL", "20", "1");

        OtcActivity otc = otc();
        // The user's own two orders must not show in the market list.
        rows(page(otc, OtcFragment.class, 0), 0);
        click(otc, R.id.rbMineTrans);
        waitFor(() -> otc.getSupportFragmentManager().getFragments().size() == 2);
        // After waiting for 2 items, the laid-out list must show both as child views.
        assertEquals(2, rows(page(otc, OTCMineTransFragment.class, -1), 2).getChildCount());
    }
}
