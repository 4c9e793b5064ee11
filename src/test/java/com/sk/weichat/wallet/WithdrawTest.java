package com.sk.weichat.wallet;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.wallet.WalletScreens.payPassword;
import static com.sk.weichat.wallet.WalletScreens.tap;
import static com.sk.weichat.wallet.WalletScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qrcode.ScannerActivity;
import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.ui.wallet.AddressListActivity;
import com.sk.weichat.ui.wallet.CreateAddressActivity;
import com.sk.weichat.ui.wallet.WalletActivity;
import com.sk.weichat.ui.wallet.WalletRecordActivity;
import com.sk.weichat.ui.wallet.WithDrawRecordDetailActivity;
import com.sk.weichat.ui.wallet.WithdrawActivity;
import com.sk.weichat.ui.wallet.WithdrawRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** J9 withdraw, J10 withdrawal addresses, J12 record tabs and withdrawal detail. */
public class WithdrawTest extends ServerCase {
    /**
     * A 0x-prefixed address of 40 hex digits, used both typed in and scanned.
     */
    private static final String ADDRESS = "0x52908400098527886E0F7030069857D2E4169EE7";

    @Before
    public void setUp() {
        StandIn.register(server, "13800000201", "secret1", "123456");
        WalletScreens.deposit(server, "USDT", "100");
    }

    /**
     * Opens the USDT withdraw screen and waits until its balance has loaded from the server.
     */
    private static WithdrawActivity withdraw() {
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class,
                new Intent().putExtra("coinName", "USDT").putExtra("logoUrl", "")).setup().get();
        waitFor(() -> withdraw.<TextView>findViewById(R.id.tvBalance).length() > 0);
        return withdraw;
    }

    private static void confirm(WithdrawActivity withdraw, String address, String amount, String toast) {
        ShadowToast.reset();
        type(withdraw, R.id.etAddress, address);
        type(withdraw, R.id.etAmount, amount);
        // Uses tap rather than click so that the guard against double taps does not ignore a
        // second confirm.
        tap(withdraw, R.id.tvConfirm);
        if (toast != null) {
            waitForToast(toast);
        }
    }

    @Test
    public void withdrawTakesAmountAndFeeAndShowsUnderReview() {
        WithdrawActivity withdraw = withdraw();
        assertEquals("可用100USDT", withdraw.<TextView>findViewById(R.id.tvBalance).getText().toString());
        assertEquals("1%", withdraw.<TextView>findViewById(R.id.tvRate).getText().toString());
        type(withdraw, R.id.etAddress, ADDRESS);
        type(withdraw, R.id.etAmount, "10");
        tap(withdraw, R.id.tvConfirm);
        payPassword("123456");
        waitForToast("提现成功");
        // A fresh screen reads the server balance: 100 less 10, less the 1% fee of 0.1, is 89.9.
        assertEquals("可用89.9USDT", withdraw().<TextView>findViewById(R.id.tvBalance).getText().toString());

        tap(withdraw, R.id.iv_title_right);
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class, nextStarted(withdraw)).setup().get();
        waitFor(() -> texts(records).contains("-10USDT\n"));
        assertTrue(texts(records).contains("审核中"));
        // The first row opens the detail for the withdrawal just made.
        WalletScreens.find(records, ListView.class).performItemClick(null, 0, 0);
        WithDrawRecordDetailActivity detail = Robolectric.buildActivity(WithDrawRecordDetailActivity.class, nextStarted(records)).setup().get();
        // The detail lists the amount, the status, the address and the fee, in that order.
        assertTrue(texts(detail).contains("10USDT\n审核中\n" + ADDRESS + "\n0.1USDT\n"));

        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        tap(wallet, R.id.tvRecord);
        WalletRecordActivity tabs = Robolectric.buildActivity(WalletRecordActivity.class, nextStarted(wallet)).setup().get();
        // The record tabs hold both the withdrawal and the deposit, so this waits until both are
        // loaded.
        waitFor(() -> texts(tabs).contains("-10USDT") && texts(tabs).contains("+100USDT"));
        String shown = texts(tabs);
        assertTrue(shown.matches("(?s).*提现\n-10USDT\n[-: 0-9]+\n审核中\n.*充值\n[+]100USDT\n[-: 0-9]+\n已完成\n.*"));
    }

    @Test
    public void checksBeforeAndAtTheServer() {
        WithdrawActivity withdraw = withdraw();
        confirm(withdraw, "", "10", "钱包地址不能为空");
        confirm(withdraw, ADDRESS, "", "数量不能为空");
        confirm(withdraw, ADDRESS, ".", "数量不能为空");
        // 100.5 is over the 100 balance and is refused on the screen.
        confirm(withdraw, ADDRESS, "100.5", "余额不足");
        confirm(withdraw, ADDRESS, "10", null);
        payPassword("654321");
        waitForToast("支付密码错误");
        // Select-all fills in the whole balance of 100. The screen lets it through, but the server
        // refuses it, since 100 plus the 1% fee of 1 is more than 100.
        tap(withdraw, R.id.tvAll);
        confirm(withdraw, ADDRESS, withdraw.<TextView>findViewById(R.id.etAmount).getText().toString(), null);
        payPassword("123456");
        waitForToast("余额不足");
        // Neither the wrong password nor the refusal moved the balance.
        assertEquals("可用100USDT", withdraw().<TextView>findViewById(R.id.tvBalance).getText().toString());
        confirm(withdraw, ADDRESS, "10", null);
        // Stopping the server after the dialog opens makes the withdrawal request itself fail.
        server.stop();
        payPassword("123456");
        waitForToast("网络异常，请检查网络后重试");
    }

    @Test
    public void addressAddedWithTheScannerIsPickedForTheWithdrawal() {
        WithdrawActivity withdraw = withdraw();
        // The address icon opens the saved address list, which starts empty.
        tap(withdraw, R.id.ivAddress);
        Intent listIntent = nextStarted(withdraw);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, listIntent).setup().get();
        waitFor(() -> texts(list).contains("暂无数据"));
        click(list, R.id.tvConfirm);
        Intent createIntent = nextStarted(list);
        CreateAddressActivity create = Robolectric.buildActivity(CreateAddressActivity.class, createIntent).setup().get();
        // Confirming with no address is refused on the create screen.
        click(create, R.id.tvConfirm);
        waitForToast("地址不能为空");

        click(create, R.id.ivScan);
        Intent scanIntent = nextStarted(create);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scanIntent).setup().get();
        WalletScreens.find(scanner, EditText.class).setText(ADDRESS);
        // The scanner's text field and button stand in for scanning a code, and they set the
        // scanner's result.
        WalletScreens.find(scanner, Button.class).performClick();
        // Hands the scanner's result back to the create screen, which fills in the address from
        // it.
        shadowOf(create).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        type(create, R.id.etRemark, "我的钱包");
        click(create, R.id.tvConfirm);
        waitForToast("地址添加成功");
        assertTrue(create.isFinishing());

        // The list gets the create screen's result and reloads, so the new address shows up.
        shadowOf(list).receiveResult(createIntent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        waitFor(() -> texts(list).contains(ADDRESS));
        // A row shows the chain, the address and the remark.
        assertTrue(texts(list).contains("ERC20\n" + ADDRESS + "\n我的钱包\n"));
        WalletScreens.find(list, RecyclerView.class).getChildAt(0).performClick();
        // Tapping the row sets the list's result, and passing it back fills the withdraw screen's
        // address field.
        shadowOf(withdraw).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(ADDRESS, withdraw.<TextView>findViewById(R.id.etAddress).getText().toString());
    }
}
