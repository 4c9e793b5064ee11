package com.sk.weichat.wallet;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.wallet.WalletScreens.payPassword;
import static com.sk.weichat.wallet.WalletScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.publish.Clips;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.mine.WalletHistoryActivity;
import com.sk.weichat.ui.wallet.FeeRulerActivity;
import com.sk.weichat.ui.wallet.TransferRecoedActivity;
import com.sk.weichat.ui.wallet.WalletTransferActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4 flash exchange, J5 its fee rules, J6 its records, J3 bill history. */
public class ExchangeTest extends ServerCase {

    @Before
    public void setUp() {
        StandIn.register(server, "13800000301", "secret1", "123456");
    }

    /** The exchange screen as the coin's detail screen opens it, once its balance is shown. */
    private static WalletTransferActivity exchange(String coin, String into) {
        // Both coins come in as extras, and the screen waits until its balance has loaded from the
        // server.
        WalletTransferActivity exchange = Robolectric.buildActivity(WalletTransferActivity.class,
                new Intent().putExtra("coinName", coin).putExtra("exchangeCoinName", into)).setup().get();
        waitFor(() -> exchange.<TextView>findViewById(R.id.tvBalance).length() > 0);
        return exchange;
    }

    /**
     * Resets the toasts so that waitForToast only sees one raised by this attempt. A null toast
     * means the pay password dialog comes next instead of a message.
     */
    private static void confirm(WalletTransferActivity exchange, String amount, String toast) {
        ShadowToast.reset();
        type(exchange, R.id.etNumber, amount);
        click(exchange, R.id.tvTransfer);
        if (toast != null) {
            waitForToast(toast);
        }
    }

    /**
     * Opens a fresh exchange screen, with no target coin, only to read the balance from the
     * server.
     */
    private static String balance(String coin) {
        return exchange(coin, "").<TextView>findViewById(R.id.tvBalance).getText().toString();
    }

    @Test
    public void noteIntoUsdtAtTheServerRateLessTheFee() {
        WalletScreens.deposit(server, "note", "100");
        WalletTransferActivity exchange = exchange("note", "USDT");
        assertEquals("可用:100note", exchange.<TextView>findViewById(R.id.tvBalance).getText().toString());
        assertEquals("3%", exchange.<TextView>findViewById(R.id.tvRate).getText().toString());
        confirm(exchange, "", "数量不能为空");
        confirm(exchange, "0", "数量不能为0");
        // 100.5 is more than the balance of 100, so the screen refuses it before asking for a
        // password.
        confirm(exchange, "100.5", "余额不足");
        confirm(exchange, "10.5", null);
        // The server, not the screen, refuses the wrong pay password, and the balance stays as it
        // was.
        payPassword("654321");
        waitForToast("支付密码错误");
        confirm(exchange, "10.5", null);
        payPassword("123456");
        waitForToast("兑换成功");
        // 10.5 note at 0.5 USDT is 5.25 USDT, less the 3% fee of 0.1575
        assertEquals("可用:89.5note", balance("note"));
        assertEquals("可用:5.0925USDT", balance("USDT"));

        WalletHistoryActivity history = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        waitFor(() -> texts(history).contains("兑换USDT转入"));
        String shown = texts(history);
        // The newest entry comes first. The inflow row shows the amount received, a time, then the
        // fee; the outflow and the earlier deposit follow.
        assertTrue(shown.matches("(?s).*兑换USDT转入\\n5.0925USDT\\n[-: 0-9]+\\n0.1575\\n手续费\\n.*"
                + "兑换USDT转出\\n-10.5note\\n.*充值\\n100note\\n.*"));
    }

    @Test
    public void networkFailuresAreShown() {
        WalletScreens.deposit(server, "note", "100");
        WalletTransferActivity exchange = exchange("note", "USDT");
        // An amount of "." counts as empty.
        confirm(exchange, ".", "数量不能为空");
        confirm(exchange, "10", null);
        // The server stops after the password dialog opens, so it is the exchange request itself
        // that fails.
        server.stop();
        payPassword("123456");
        waitForToast("网络异常，请检查网络后重试");

        // Built without waiting for its balance, which never loads now that the server is down.
        // Select-all then fills in "0".
        WalletTransferActivity unloaded = Robolectric.buildActivity(WalletTransferActivity.class,
                new Intent().putExtra("coinName", "note").putExtra("exchangeCoinName", "USDT")).setup().get();
        click(unloaded, R.id.tvSelectAll);
        assertEquals("0", unloaded.<TextView>findViewById(R.id.etNumber).getText().toString());
        click(exchange, R.id.iv_title_right);
        WalletScreens.failsAndRetries(Robolectric.buildActivity(TransferRecoedActivity.class, nextStarted(exchange)).setup().get());
    }

    @Test
    public void billHistoryOfAnEndedSessionAndWithoutServer() {
        // Logs out on the server with the current access token, which ends the session while the
        // app still holds it.
        Clips.call(new AppConfig().USER_LOGOUT, new CoreManager(RuntimeEnvironment.getApplication()).getSelfStatus().accessToken);
        WalletHistoryActivity ended = Robolectric.buildActivity(WalletHistoryActivity.class).setup().get();
        // The bill history of an ended session still reaches its content view instead of hanging.
        waitFor(() -> ended.findViewById(R.id.nested_scroll) != null && ended.findViewById(R.id.nested_scroll).getVisibility() == View.VISIBLE);

        server.stop();
        StandIn.assertFailedLoadRetries(Robolectric.buildActivity(WalletHistoryActivity.class).setup().get().getWindow().getDecorView());
    }

    @Test
    public void notecIntoNoteWithItsFeeRulesAndRecords() {
        WalletScreens.deposit(server, "notec", "1000");
        WalletTransferActivity exchange = exchange("notec", "note");
        assertEquals("2%", exchange.<TextView>findViewById(R.id.tvRate).getText().toString());
        confirm(exchange, "100", null);
        payPassword("123456");
        waitForToast("兑换成功");
        // 100 notec at 0.05 is 10 note, less the 2% fee
        assertEquals("可用:9.8note", balance("note"));

        click(exchange, R.id.iv_title_right);
        TransferRecoedActivity records = Robolectric.buildActivity(TransferRecoedActivity.class, nextStarted(exchange)).setup().get();
        waitFor(() -> texts(records).contains("闪兑转入"));
        assertTrue(texts(records).matches("(?s).*闪兑转入\\n9.8note\\n.*闪兑转出\\n-100notec\\n.*"));

        // Tapping the rate opens the fee rules screen.
        click(exchange, R.id.tvRate);
        FeeRulerActivity rules = Robolectric.buildActivity(FeeRulerActivity.class, nextStarted(exchange)).setup().get();
        waitFor(() -> texts(rules).contains("V2"));
        // The rules list the levels in order: V0 from 0 at 2%, V1 with real-name verification at
        // 1%, and V2 from 1000 at 0.5%.
        assertTrue(texts(rules).matches("(?s).*V0\\n0\\n.*V0\\n>=0\\n2%\\nV1\\n实名认证\\n1%\\nV2\\n>=1000\\n0.5%\\n.*"));
    }
}
