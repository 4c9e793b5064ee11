package com.sk.weichat.wallet;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.wallet.WalletScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.ui.wallet.ChargeRecordActivity;
import com.sk.weichat.ui.wallet.RechargeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J7 deposit address and QR, J8 deposit records. */
public class DepositTest extends ServerCase {

    @Before
    public void setUp() {
        StandIn.register(server, "13800000101", "secret1", "123456");
    }

    /**
     * Opens the deposit screen for a coin, as the other screens start it, with an empty logo URL.
     */
    private static RechargeActivity recharge(String coin) {
        return Robolectric.buildActivity(RechargeActivity.class,
                new Intent().putExtra("coinName", coin).putExtra("logoUrl", "")).setup().get();
    }

    /**
     * Waits until the address is non-empty and differs from other. After a tab or coin switch,
     * this returns the new address and not the one still shown from before.
     */
    private static String addressShown(RechargeActivity recharge, String other) {
        TextView address = recharge.findViewById(R.id.tvAddress);
        waitFor(() -> address.getText().length() > 0 && !address.getText().toString().equals(other));
        return address.getText().toString();
    }

    @Test
    public void depositAtTheShownAddressShowsInRecords() {
        RechargeActivity recharge = recharge("USDT");
        String erc = addressShown(recharge, "");
        assertTrue(erc.startsWith("0x"));
        // The QR code encodes exactly the address that is shown as text.
        assertEquals(erc, WalletScreens.qr(recharge.findViewById(R.id.ivQrCode)));
        click(recharge, R.id.tvOnmi);
        // The other chain tab gives a different address, one that starts with "1".
        assertTrue(addressShown(recharge, erc).startsWith("1"));
        click(recharge, R.id.tvErc);
        TextView address = recharge.findViewById(R.id.tvAddress);
        waitFor(() -> address.getText().toString().startsWith("0x"));
        // Switching back gives the same ERC address as before, so the address stays the same for
        // the account.
        assertEquals(erc, address.getText().toString());

        server.deposit(erc, "100");
        // The title's right icon opens the records screen, which is built from the intent the
        // deposit screen started.
        click(recharge, R.id.iv_title_right);
        ChargeRecordActivity records = Robolectric.buildActivity(ChargeRecordActivity.class, nextStarted(recharge)).setup().get();
        waitFor(() -> texts(records).contains("100USDT"));
        assertTrue(texts(records).contains("充值\n100USDT\n"));
        assertTrue(texts(records).contains("已完成"));
    }

    /**
     * Opens the records screen and waits until the row for the 1 USDT deposit is shown.
     */
    private static ChargeRecordActivity records() {
        ChargeRecordActivity records = Robolectric.buildActivity(ChargeRecordActivity.class).setup().get();
        waitFor(() -> texts(records).contains("充值\n1USDT\n"));
        return records;
    }

    @Test
    public void recordsKeepTheirRowsWhenALaterPageIsEmptyOrFails() {
        String erc = addressShown(recharge("USDT"), "");
        // Makes ten deposits of 1 to 10 USDT, so the first page is full and the page pulled next
        // is empty.
        for (int i = 1; i <= 10; i++) {
            server.deposit(erc, i + "");
        }
        ChargeRecordActivity emptyPage = records();
        WalletScreens.pullUp(emptyPage);
        // the server answers in turn, so the empty page has come back once the next screen is shown
        ChargeRecordActivity failedPage = records();
        // The empty page left the rows in place and did not switch to the no-data view.
        assertFalse(texts(emptyPage).contains("暂无数据"));
        server.stop();
        WalletScreens.pullUp(failedPage);
        waitForToast("网络异常，请检查网络后重试");
        // After the failed pull, the rows already loaded are still shown, and no failure view
        // replaces them.
        assertTrue(texts(failedPage).contains("充值\n10USDT\n"));
        assertFalse(texts(failedPage).contains("加载失败"));
        // A fresh records screen with the server down shows the error view, and its retry loads
        // again.
        WalletScreens.failsAndRetries(Robolectric.buildActivity(ChargeRecordActivity.class).setup().get());
    }

    /** S4: the coin picked in the sheet is the one the chain tabs load. */
    @Test
    public void pickedCoinIsTheOneTheChainTabsLoad() {
        // Starts on the "note" coin, so that picking USDT later must change the address.
        RechargeActivity recharge = recharge("note");
        String note = addressShown(recharge, "");
        click(recharge, R.id.tvSelectCurrency);
        // The coin sheet's list is the first child of the dialog's content view.
        ListView coins = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> coins.getCount() == 3);
        assertEquals("USDT", ((JSONObject) coins.getItemAtPosition(0)).optString("coinName"));
        coins.performItemClick(null, 0, 0);
        assertEquals("USDT", recharge.<TextView>findViewById(R.id.tvCurrencyName).getText().toString());
        // Waits until the address is no longer note's, which proves the tabs reload for the picked
        // coin.
        String usdt = addressShown(recharge, note);

        click(recharge, R.id.tvOnmi);
        // The second chain tab also loads for USDT, and its address starts with "1".
        assertTrue(addressShown(recharge, usdt).startsWith("1"));
    }
}
