/*
 * Buys verification vouchers from the Mine tab, spends them on real-name verification, and checks
 * the balances, voucher records and invite commission on the server. Each test creates a user
 * holding 100 USDT and rebuilds MainActivity so that it picks up the logged-in account. The
 * 5-voucher pack costs 45 USDT, so a purchase leaves 55. When an invited friend buys the same
 * pack, the inviter earns 4.5, which is 10% of 45. The tests that switch users log out first so
 * the next account starts clean.
 */
package com.sk.weichat.mine;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.mine.MineSteps.mineTab;
import static com.sk.weichat.mine.MineSteps.open;
import static com.sk.weichat.mine.MineSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.login.LoginActivity2;
import com.sk.weichat.ui.main.BuyCardTicketActivity;
import com.sk.weichat.ui.main.CardPackageActivity;
import com.sk.weichat.ui.mine.MyInviteActivity;
import com.sk.weichat.ui.mine.SingleSelectFriendActivity;
import com.sk.weichat.ui.mine.VerifiedActivity;
import com.sk.weichat.otc.StandInCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * From the Mine tab: buying verification vouchers with the wallet, spending them on real-name
 * verification, the voucher records, and the commission an invited friend's purchase earns.
 */
public class VoucherTest extends StandInCase {
    private MainActivity main;
    private View tab;

    /** A new user (pay password 123456) with 100 USDT, on the Mine tab. */
    private Account registerWithMoney(String phone, String inviteCode) {
        // The user helper creates the account with its balance and invite code before the activity
        // is built, so the tab shows this account.
        Account account = user(phone, "USDT", "100", inviteCode);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = mineTab(main);
        return account;
    }

    /** From the Mine tab's vouchers, buys 5 vouchers for 45 USDT, typing the pay password. */
    private void buyFive(String payPassword) {
        CardPackageActivity cards = open(main, tab.findViewById(R.id.tv_rezhengquan), CardPackageActivity.class);
        waitFor(() -> cards.findViewById(R.id.tvBuyCard) != null);
        BuyCardTicketActivity buy = open(cards, cards.findViewById(R.id.tvBuyCard), BuyCardTicketActivity.class);
        RecyclerView grid = buy.findViewById(R.id.recycler);
        // The purchase screen offers three packs, and position 1 is the 5-voucher pack.
        waitFor(() -> grid.getChildCount() == 3);
        grid.getChildAt(1).performClick();
        assertEquals("购买5张实名认证券", text(buy.getWindow().getDecorView(), R.id.tvBuy));
        click(buy, R.id.tvBuy);
        RecyclerView coins = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Exactly one coin is offered to pay with, and the dialog then shows the 45 USDT price.
        waitFor(() -> coins.getChildCount() == 1);
        coins.getChildAt(0).performClick();
        assertEquals("45USDT", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMoney));
        pay(payPassword);
    }

    /** Taps the entry and waits for the voucher sheet or a toast; returns the sheet, if one opened. */
    private static Dialog askToVerify(View entry) {
        // Both are reset so the wait is met only by a new dialog or toast. The result is null when
        // only a toast appeared.
        ShadowDialog.reset();
        ShadowToast.reset();
        tap(entry);
        waitFor(() -> ShadowDialog.getLatestDialog() != null || ShadowToast.getTextOfLatestToast() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The transfer entry of an unverified user asks for verification; fills in its form and confirms. */
    private Dialog verifyOnTheForm() {
        // For an unverified user, the transfer entry asks for verification first, and confirming
        // opens the verification form.
        tap(tab.findViewById(R.id.tvTransfer));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        VerifiedActivity verified = Robolectric.buildActivity(VerifiedActivity.class, nextStarted(main)).setup().get();
        type(verified, R.id.etId, "110101199001011234");
        type(verified, R.id.etName, "张三");
        return askToVerify(verified.findViewById(R.id.tvConfirm));
    }

    private String firstVoucherRecord() {
        CardPackageActivity cards = open(main, tab.findViewById(R.id.tv_rezhengquan), CardPackageActivity.class);
        waitFor(() -> cards.findViewById(R.id.tvContent) != null);
        // The first record on the vouchers screen describes the most recent voucher use.
        return text(cards.getWindow().getDecorView(), R.id.tvContent);
    }

    @Test
    public void buyVouchersThenVerifyWithOne() {
        Account me = registerWithMoney("13800000011", "");
        askToVerify(tab.findViewById(R.id.llVerify));
        // With no vouchers, asking to verify brings a toast and no sheet.
        assertEquals("您没有实名认证卷，请先购买", ShadowToast.getTextOfLatestToast());
        buyFive("123456");
        waitForToast("购买成功");
        // 100 minus 45 leaves 55 USDT.
        assertBalance("55", me, "USDT");

        Dialog sheet = askToVerify(tab.findViewById(R.id.llVerify));
        // A user holding vouchers is offered pick_photo, which verifies straight away.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btn_pick_photo).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_take_photo).getVisibility());
        sheet.findViewById(R.id.btn_pick_photo).performClick();
        waitForToast("认证通过");
        waitFor(() -> me.approveStatus == 1);

        // A new MainActivity reloads the now-verified state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = mineTab(main);
        waitFor(() -> "已认证".equals(text(tab, R.id.tvVertify)));
        tap(tab.findViewById(R.id.tvTransfer));
        // Once verified, transfer opens the friend picker instead of the verification prompt.
        assertEquals(SingleSelectFriendActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("13800000011使用了1张实名认证券", firstVoucherRecord());
    }

    @Test
    public void failedVoucherRecordsShowTheErrorViewThatLoadsAgain() {
        registerWithMoney("13800000013", "");
        server.stop();
        CardPackageActivity cards = open(main, tab.findViewById(R.id.tv_rezhengquan), CardPackageActivity.class);
        StandIn.assertFailedLoadRetries(cards.getWindow().getDecorView());
    }

    @Test
    public void wrongPayPasswordBuysNothing() {
        Account me = registerWithMoney("13800000012", "");
        buyFive("654321");
        waitForToast("支付密码错误");
        // A failed payment leaves the balance at 100 and gives no vouchers, so the verification
        // below is refused.
        assertBalance("100", me, "USDT");
        verifyOnTheForm();
        assertEquals("您没有实名认证卷，请先购买", ShadowToast.getTextOfLatestToast());
        assertEquals(0, me.approveStatus);
    }

    @Test
    public void invitedFriendVerifiesWithMyVoucherAndEarnsMeCommission() {
        Account me = registerWithMoney("13800000021", "");
        buyFive("123456");
        waitForToast("购买成功");
        new CoreManager(RuntimeEnvironment.getApplication()).logout();
        // The friend registers with my invite code, which links the commission to me.
        Account friend = registerWithMoney("13800000022", me.inviteCode);

        Dialog sheet = verifyOnTheForm();
        // The friend has no vouchers of their own, and the sheet offers only take_photo.
        assertEquals(View.GONE, sheet.findViewById(R.id.btn_pick_photo).getVisibility());
        sheet.findViewById(R.id.btn_take_photo).performClick();
        waitForToast("认证成功!");
        assertEquals(1, friend.approveStatus);
        buyFive("123456");
        waitForToast("购买成功");
        // My balance goes from 55 to 59.5, a commission of 4.5 on the friend's 45 USDT purchase.
        assertBalance("59.5", me, "USDT");

        logIn("13800000021");
        // My voucher records show the friend's use of a voucher.
        assertEquals("13800000022使用了1张实名认证券", firstVoucherRecord());
        MyInviteActivity invite = open(main, tab.findViewById(R.id.llInvite), MyInviteActivity.class);
        waitFor(() -> invite.findViewById(R.id.tv_size) != null);
        View row = invite.getWindow().getDecorView();
        assertEquals("13800000022", text(row, R.id.tv_nickname));
        // The invite screen lists the friend with the commission they earned me.
        assertEquals("+4.5USDT", text(row, R.id.tv_size));
    }

    /**
     * Logs out and logs back in through the login form. The form is typed with secret1, the login
     * password the user helper sets.
     */
    private void logIn(String phone) {
        new CoreManager(RuntimeEnvironment.getApplication()).logout();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPassword, "secret1");
        click(login, R.id.tvLogin);
        main = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
        tab = mineTab(main);
        assertTrue(new CoreManager(RuntimeEnvironment.getApplication()).isLogin());
    }
}
