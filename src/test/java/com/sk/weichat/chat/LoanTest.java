/*
 * Drives the IOU flow between users A and B through the app's screens. A writes an IOU to B in
 * their chat, which posts a message but moves no money. B then logs in and lends against it, which
 * moves the amount from B to A. The ChatFixture rule supplies the users, chats, balances and
 * logins. Both tests build on write, which needs a screen from iouScreen that has loaded its
 * amount limits.
 */
package com.sk.weichat.chat;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.chat.ChatFixture.PAY_PASSWORD;
import static com.sk.weichat.chat.ChatFixture.handBack;
import static com.sk.weichat.chat.ChatFixture.message;
import static com.sk.weichat.chat.ChatFixture.messages;
import static com.sk.weichat.chat.ChatFixture.open;
import static com.sk.weichat.chat.ChatFixture.pay;
import static com.sk.weichat.chat.ChatFixture.screen;
import static com.sk.weichat.chat.ChatFixture.tap;
import static com.sk.weichat.chat.ChatFixture.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.mine.chatBottom.BorrowFromOtherActivity;
import com.sk.weichat.ui.mine.chatBottom.LendMoneyToYouActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoanTest {
    @Rule
    public final ChatFixture f = new ChatFixture();

    private static BorrowFromOtherActivity iouScreen(ChatActivity chat) {
        // The readiness check waits until the amount hint shows the 10.0-10000.0 range. This puts
        // the 10.0 minimum, asserted later by the below-minimum toast, in place before anything is
        // typed.
        return screen(chat, R.id.tvBorrow, BorrowFromOtherActivity.class,
                s -> "10.0-10000.0".equals(String.valueOf(((TextView) s.findViewById(R.id.etAmount)).getHint())));
    }

    /**
     * Fills in 100 at a 0.1 rate with a reason, pays, returns to the chat and waits for a count of
     * 2. That count is the chat's existing message plus the IOU, which message(chat, 1) then
     * reads.
     */
    private static void write(ChatActivity chat, BorrowFromOtherActivity screen) {
        type(screen, R.id.etAmount, "100");
        type(screen, R.id.etRate, "0.1");
        type(screen, R.id.etReason, "周转");
        click(screen, R.id.tvConfirm);
        pay(PAY_PASSWORD);
        handBack(chat, screen);
        waitFor(() -> messages(chat) == 2);
    }

    @Test
    public void iouAsksTheFriendForALoan() {
        ChatActivity chat = f.chat(f.b.userId);
        BorrowFromOtherActivity screen = iouScreen(chat);
        assertEquals("向" + f.b.nickName + "借款", text(screen, R.id.tvNickName));
        click(screen, R.id.tvConfirm);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        // Each bad input is tried after the previous check is satisfied, so each toast proves the
        // next rule in order: missing amount, malformed amount, below minimum, missing rate,
        // malformed rate.
        type(screen, R.id.etAmount, ".");
        click(screen, R.id.tvConfirm);
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etAmount, "5");
        click(screen, R.id.tvConfirm);
        assertEquals("最小金额为10.0", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etAmount, "100");
        click(screen, R.id.tvConfirm);
        assertEquals("请输入利率", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etRate, ".");
        click(screen, R.id.tvConfirm);
        assertEquals("请输入正确的利率", ShadowToast.getTextOfLatestToast());

        write(chat, screen);
        assertEquals(f.a.nickName + "：[借条] 向" + f.b.nickName + "借款\n100USDT", message(chat, 1));
        // writing it moves no money
        assertEquals("100", f.balance(f.a, "USDT"));
    }

    @Test
    public void friendLendsAgainstTheIou() {
        ChatActivity chat = f.chat(f.b.userId);
        write(chat, iouScreen(chat));
        // B gets 150 so that lending 100 leaves 50, while A goes from 100 to 200.
        f.deposit(f.b, "USDT", "150");

        f.logIn(f.b, "secret2");
        ChatActivity friendChat = f.chat(f.a.userId);
        // On B's side the IOU is the chat's row 0.
        tap(friendChat, 0);
        LendMoneyToYouActivity lend = open(friendChat, LendMoneyToYouActivity.class);
        assertEquals("借款给" + f.a.nickName, text(lend, R.id.tvNickName));
        assertEquals("100USDT", text(lend, R.id.tvAmount));
        assertEquals("3", text(lend, R.id.tvTime));
        assertEquals("0.1%", text(lend, R.id.tvRate));
        assertEquals("周转", text(lend, R.id.tvReason));
        click(lend, R.id.tvBorrow);
        // The first dialog asks for confirmation; its confirm button opens the payment dialog that
        // the next lines read.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertEquals("出借", ((TextView) payDialog.findViewById(R.id.tvAction)).getText().toString());
        assertEquals("100USDT", ((TextView) payDialog.findViewById(R.id.tvMoney)).getText().toString());
        pay(PAY_PASSWORD);
        waitFor(lend::isFinishing);
        assertEquals("50", f.balance(f.b, "USDT"));
        assertEquals("200", f.balance(f.a, "USDT"));

        // once lent, it can only be read
        tap(friendChat, 0);
        // Reopening the same row after the loan shows tvBorrow hidden, so a second loan is not
        // offered.
        LendMoneyToYouActivity lent = open(friendChat, LendMoneyToYouActivity.class);
        assertEquals(View.GONE, lent.findViewById(R.id.tvBorrow).getVisibility());
    }
}
