package com.sk.weichat.wallet;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.wallet.WalletScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.wallet.AssetsDetailActivity;
import com.sk.weichat.ui.wallet.CollectMoneyActivity;
import com.sk.weichat.ui.wallet.WalletActivity;
import com.sk.weichat.ui.wallet.WalletRecordActivity;
import com.sk.weichat.ui.wallet.WalletTransferActivity;
import com.sk.weichat.ui.wallet.WithdrawActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J1 wallet assets, J2 one coin's detail, J11 the collect-money QR. */
public class WalletAssetsTest extends ServerCase {

    @Before
    public void setUp() {
        StandIn.register(server, "13800000501", "secret1", "123456");
    }

    @Test
    public void assetsShowEachCoinAndOpenItsDetail() {
        WalletScreens.deposit(server, "USDT", "100");
        WalletScreens.deposit(server, "note", "50");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitFor(() -> texts(wallet).contains("notec"));
        // The total of $125 is 100 USDT at $1 plus 50 note at $0.5, which is $25. The coins then
        // follow in order, each with its name, label, amount, dollar value and, for the two points
        // coins, a change.
        assertTrue(texts(wallet).matches("(?s)钱包\n\n充提记录\nOTC交易\n[$]125\n隐藏金额\n\n[$]0\n[$]125\n.*"
                + "USDT\n泰达币\n100\n≈[$]100\n.*note\n积分\n50\n≈[$]25\n[+]2.5%\nnotec\n积分C\n0\n≈[$]0\n-1.2%\n"));
        // Row 0 of the list is the totals card, so USDT, note and notec sit at rows 1, 2 and 3.
        RecyclerView rows = WalletScreens.find(wallet, RecyclerView.class);
        StandIn.assertRowsHoldTheirTexts(rows);
        // The checkbox on the totals card hides the amounts.
        rows.getChildAt(0).findViewById(R.id.cbTotal).performClick();
        // Hidden amounts show as four stars, both in the totals and in each coin's row.
        assertTrue(texts(wallet).matches("(?s)钱包\n\n充提记录\nOTC交易\n[*]{4}\n.*note\n积分\n[*]{4}\n[*]{4}\n.*"));
        assertTrue(texts(wallet).contains("****\n隐藏金额\n\n****\n****\n"));

        // Row 2 is note, so its detail must show note's 50, worth about 25 USDT.
        rows.getChildAt(2).findViewById(R.id.llContent).performClick();
        AssetsDetailActivity detail = Robolectric.buildActivity(AssetsDetailActivity.class, nextStarted(wallet)).setup().get();
        waitFor(() -> texts(detail).contains("+50note"));
        assertTrue(texts(detail).matches("(?s)note\n\n账户总资产[(]note[)]\n50\n≈25USDT\n兑换USDT\n.*"));
        click(detail, R.id.tvExchange);
        Intent exchange = nextStarted(detail);
        assertEquals(WalletTransferActivity.class.getName(), exchange.getComponent().getClassName());
        // note's exchange button targets USDT.
        assertEquals("USDT", exchange.getStringExtra("exchangeCoinName"));
        click(detail, R.id.tvWithdraw);
        Intent withdraw = nextStarted(detail);
        assertEquals(WithdrawActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("note", withdraw.getStringExtra("coinName"));
    }

    @Test
    public void failedLoadsShowTheErrorViewToRetry() {
        // The server is stopped before the wallet opens, so its first load already fails.
        server.stop();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        WalletScreens.failsAndRetries(wallet);
        click(wallet, R.id.tvRecord);
        // The records screen opened from the failed wallet also shows the retry view.
        WalletScreens.failsAndRetries(Robolectric.buildActivity(WalletRecordActivity.class, nextStarted(wallet)).setup().get());
    }

    @Test
    public void collectQrCarriesMeAndThePickedCoin() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitFor(() -> texts(wallet).contains("notec"));
        // The collect button sits on the totals card in row 0.
        WalletScreens.find(wallet, RecyclerView.class).getChildAt(0).findViewById(R.id.tvCollectMoney).performClick();
        CollectMoneyActivity collect = Robolectric.buildActivity(CollectMoneyActivity.class, nextStarted(wallet)).setup().get();
        User me = new CoreManager(collect).getSelf();
        // The QR text is "fromCollection", the user id, the nickname and the coin, joined by "&".
        String qr = "fromCollection&" + me.getUserId() + "&" + me.getNickName() + "&";
        assertEquals("note", collect.<TextView>findViewById(R.id.tvCurrencyName).getText().toString());
        // With the default coin, note, the USDT line stays hidden.
        assertEquals(View.GONE, collect.findViewById(R.id.llUsdtline).getVisibility());
        assertEquals(qr + "note", WalletScreens.qr(collect.findViewById(R.id.ivCode)));

        click(collect, R.id.tvSelectCurrency);
        ListView coins = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> coins.getCount() == 3);
        // The first coin in the sheet is USDT, which brings up the USDT line.
        coins.performItemClick(null, 0, 0);
        assertEquals("USDT", collect.<TextView>findViewById(R.id.tvCurrencyName).getText().toString());
        assertEquals(View.VISIBLE, collect.findViewById(R.id.llUsdtline).getVisibility());
        assertEquals(qr + "USDT", WalletScreens.qr(collect.findViewById(R.id.ivCode)));

        // A coinName extra preselects that coin when the screen opens.
        CollectMoneyActivity usdt = Robolectric.buildActivity(CollectMoneyActivity.class,
                new Intent().putExtra("coinName", "USDT").putExtra("logoUrl", "")).setup().get();
        assertEquals("USDT", usdt.<TextView>findViewById(R.id.tvCurrencyName).getText().toString());
    }
}
