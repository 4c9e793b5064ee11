/*
 * Covers red packets sent from the chat's bottom bar: a single packet from A to B, a lucky group
 * packet split between members, and the records screen with its sent and received lists, paging
 * and retry. Sending debits A as soon as the payment goes through. The receiver's balance rises
 * only when they open the packet in their own chat after logging in. The helpers share one path:
 * redPacketScreen waits for the balance line, the send steps pay and wait for the chat's message
 * count, and openFirst waits for a new dialog before returning it.
 */
package com.sk.weichat.chat;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.find;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.chat.ChatFixture.PAY_PASSWORD;
import static com.sk.weichat.chat.ChatFixture.handBack;
import static com.sk.weichat.chat.ChatFixture.message;
import static com.sk.weichat.chat.ChatFixture.messages;
import static com.sk.weichat.chat.ChatFixture.open;
import static com.sk.weichat.chat.ChatFixture.pay;
import static com.sk.weichat.chat.ChatFixture.row;
import static com.sk.weichat.chat.ChatFixture.screen;
import static com.sk.weichat.chat.ChatFixture.settle;
import static com.sk.weichat.chat.ChatFixture.tap;
import static com.sk.weichat.chat.ChatFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.mine.redpacket.GroupSendRedPacketFragment;
import com.sk.weichat.ui.mine.redpacket.GroupSendRedpacketActivity;
import com.sk.weichat.ui.mine.redpacket.RedpacketRecordActivity;
import com.sk.weichat.ui.mine.redpacket.SendSingleChatRedPacketActivity;
import com.sk.weichat.ui.mine.redpacket.TransferDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {
    @Rule
    public final ChatFixture f = new ChatFixture();

    private static SendSingleChatRedPacketActivity redPacketScreen(ChatActivity chat) {
        // The screen counts as ready once the balance line has its 可用: prefix, i.e. the balance
        // has loaded. The 余额不足 check on 101 depends on that balance being present.
        return screen(chat, R.id.tvRedPacket, SendSingleChatRedPacketActivity.class, s -> text(s, R.id.tvBalance).startsWith("可用:"));
    }

    /** A sends B a red packet of 5 USDT. */
    private void sendToB() {
        ChatActivity chat = f.chat(f.b.userId);
        SendSingleChatRedPacketActivity screen = redPacketScreen(chat);
        type(screen, R.id.etAmount, "5");
        type(screen, R.id.etRemark, "恭喜发财");
        click(screen, R.id.tvConfirm);
        pay(PAY_PASSWORD);
        handBack(chat, screen);
        waitFor(() -> messages(chat) == 2);
    }

    /** Picks received (0) or sent (1) red packets on the record screen. */
    private static void pickType(RedpacketRecordActivity records, int which) {
        click(records, R.id.llType);
        // The type dialog's list is clicked by position; both position and id are the index passed
        // in.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, which, which);
    }

    /** The user opens the chat's first red packet; returns the dialog showing their share. */
    private Dialog openFirst(ChatActivity chat) {
        // Remembering the current dialog lets the wait tell a new dialog from one left over by an
        // earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(chat, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void friendOpensTheRedPacket() {
        ChatActivity chat = f.chat(f.b.userId);
        SendSingleChatRedPacketActivity screen = redPacketScreen(chat);
        assertEquals("账号:" + f.b.userId, text(screen, R.id.tvUid));
        click(screen, R.id.tvConfirm);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etAmount, ".");
        click(screen, R.id.tvConfirm);
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // A holds 100, so 101 is refused before any payment is asked for.
        type(screen, R.id.etAmount, "101");
        click(screen, R.id.tvConfirm);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etAmount, "5");
        click(screen, R.id.tvConfirm);
        pay(PAY_PASSWORD);
        handBack(chat, screen);
        waitFor(() -> messages(chat) == 2);
        // no greeting typed: the field's hint is sent
        assertEquals(f.a.nickName + "：[红包] 恭喜发财，大吉大利", message(chat, 1));
        // 100 − 5 = 95: the debit happens at send time, before B opens anything.
        assertEquals("95", f.balance(f.a, "USDT"));

        f.logIn(f.b, "secret2");
        ChatActivity friendChat = f.chat(f.a.userId);
        Dialog dialog = openFirst(friendChat);
        assertEquals("恭喜发财，大吉大利", ((TextView) dialog.findViewById(R.id.tvText)).getText().toString());
        // B's balance goes from 0 to 5 only through opening the packet.
        assertEquals("5", f.balance(f.b, "USDT"));
        dialog.findViewById(R.id.tvOk).performClick();
        TransferDetailActivity detail = open(friendChat, TransferDetailActivity.class);
        // The detail shows the claimed amount with two decimals, 5 as 5.00.
        assertEquals("已领取5.00USDT", text(detail, R.id.red_resultmsg_tv));
    }

    @Test
    public void aRedPacketToAFriendStaysOutOfTheirOtherChats() {
        sendToB();
        // Registers a third user C, whose account is then looked up under the phone number with 86
        // prefixed.
        StandIn.register(f.server, "13900000003", "secret3", PAY_PASSWORD);
        Account c = f.server.state.accounts.get("8613900000003");
        // B befriends C, the newest user: C's chat with B holds nothing of A's red packet to B
        f.logIn(f.b, "secret2");
        ChatFixture.befriend(R.id.recycler1, "成功");
        f.logIn(c, "secret3");
        ChatFixture.befriend(R.id.recycler, "已同意");
        // Waits for the local friend table to hold the B–C friendship, so the count below is read
        // from a chat that has settled.
        settle(() -> FriendDao.getInstance().getFriend(c.userId, f.b.userId) != null);
        assertEquals(0, messages(f.chat(f.b.userId)));
    }

    @Test
    public void luckyGroupRedPacketIsSharedOut() {
        String room = f.group();
        ChatActivity chat = f.chat(room);
        // Group chats hide the transfer button, while the red packet button stays available.
        assertEquals(View.GONE, chat.findViewById(R.id.tvTransfer).getVisibility());
        click(chat, R.id.tvRedPacket);
        GroupSendRedpacketActivity screen = open(chat, GroupSendRedpacketActivity.class);
        ((ViewPager) screen.findViewById(R.id.vp_friend)).setCurrentItem(1);
        // A one-slot array lets the lambda below store the found view, since a captured local must
        // be effectively final.
        View[] form = new View[1];
        settle(() -> {
            for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
                // Several fragments can be attached at once, so the form is picked by its which
                // argument rather than by position.
                if (tab instanceof GroupSendRedPacketFragment && tab.getArguments().getInt("which") == 1) {
                    form[0] = tab.getView();
                }
            }
            return form[0] != null;
        });
        TextView balance = form[0].findViewById(R.id.tvBalance);
        waitFor(() -> balance.getText().toString().equals("100USDT"));
        ((TextView) form[0].findViewById(R.id.etAmount)).setText(".");
        form[0].findViewById(R.id.tvConfirm).performClick();
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        ((TextView) form[0].findViewById(R.id.etAmount)).setText("10");
        form[0].findViewById(R.id.tvConfirm).performClick();
        // An amount without a count is refused by the count check.
        assertEquals("请输入如红包数量", ShadowToast.getTextOfLatestToast());
        ((TextView) form[0].findViewById(R.id.etCount)).setText("2");
        form[0].findViewById(R.id.tvConfirm).performClick();
        pay(PAY_PASSWORD);
        handBack(chat, screen);
        // A count of 1 means the packet is the group chat's first message.
        waitFor(() -> messages(chat) == 1);
        // The full 10 is debited at once, whatever the split: 100 − 10 = 90.
        assertEquals("90", f.balance(f.a, "USDT"));

        f.logIn(f.b, "secret2");
        ChatActivity friendChat = f.chat(room);
        openFirst(friendChat).findViewById(R.id.tvOk).performClick();
        // B's whole balance is read as the share, which holds because B had nothing before
        // opening.
        BigDecimal share = new BigDecimal(f.balance(f.b, "USDT"));
        // Out of 10 in 2 shares, this one must lie between 0.01 and 9.99, leaving at least 0.01
        // for the other.
        assertTrue(share.compareTo(new BigDecimal("0.01")) >= 0 && share.compareTo(new BigDecimal("9.99")) <= 0);
        TransferDetailActivity detail = open(friendChat, TransferDetailActivity.class);
        // With one of the two shares still unopened, the detail reports the 10.00 total as not
        // fully taken.
        assertEquals("未领取10.00USDT", text(detail, R.id.red_resultmsg_tv));
    }

    @Test
    public void redPacketRecordsShowSentAndReceived() {
        sendToB();
        SendSingleChatRedPacketActivity screen = redPacketScreen(f.chat(f.b.userId));
        click(screen, R.id.tv_title_right);
        RedpacketRecordActivity records = open(screen, RedpacketRecordActivity.class);
        // The records list view exists only after the screen has built its layout; waiting avoids
        // reading a null view.
        waitFor(() -> records.findViewById(R.id.recycler) != null);
        // Type 1 switches to sent packets; rr_TvFa then shows the sent count of 1.
        pickType(records, 1);
        RecyclerView sent = records.findViewById(R.id.recycler);
        waitFor(() -> sent.getAdapter().getItemCount() == 1);
        assertEquals(f.a.nickName, ((TextView) row(sent, 0).itemView.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("5USDT", ((TextView) row(sent, 0).itemView.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("1", text(records, R.id.rr_TvFa));

        f.logIn(f.b, "secret2");
        ChatActivity chat = f.chat(f.a.userId);
        openFirst(chat).findViewById(R.id.tvOk).performClick();
        // Opening the packet with tvOk starts the detail screen. This discards that start so it is
        // not mistaken for the next screen opened from chat.
        nextStarted(chat);
        screen = redPacketScreen(chat);
        click(screen, R.id.tv_title_right);
        RedpacketRecordActivity received = open(screen, RedpacketRecordActivity.class);
        waitFor(() -> received.findViewById(R.id.recycler) != null);
        RecyclerView list = received.findViewById(R.id.recycler);
        // B picked no type, and the list shows the one packet received from A.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(f.a.nickName, ((TextView) row(list, 0).itemView.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("(5USDT)", text(received, R.id.tv_one));

        // the coin picker keeps its own list: closing it leaves the records as they were
        click(received, R.id.llCoin);
        waitFor(() -> {
            Dialog picker = ShadowDialog.getLatestDialog();
            return picker.isShowing() && find(picker.getWindow().getDecorView(), RecyclerView.class) != null;
        });
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row opens the same detail the chat shows after opening the packet.
        row(list, 0).itemView.performClick();
        TransferDetailActivity detail = open(received, TransferDetailActivity.class);
        assertEquals("已领取5.00USDT", text(detail, R.id.red_resultmsg_tv));
    }

    @Test
    public void redPacketRecordsLoadTheNextPageAndRetryAFailedLoad() {
        ChatActivity chat = f.chat(f.b.userId);
        // Eleven sends of 1 USDT, for i = 2 through 12. The chat starts with one message, so after
        // each send the count equals i.
        for (int i = 2; i < 13; i++) {
            int sent = i;
            SendSingleChatRedPacketActivity screen = redPacketScreen(chat);
            type(screen, R.id.etAmount, "1");
            click(screen, R.id.tvConfirm);
            pay(PAY_PASSWORD);
            handBack(chat, screen);
            waitFor(() -> messages(chat) == sent);
        }
        SendSingleChatRedPacketActivity screen = redPacketScreen(chat);
        click(screen, R.id.tv_title_right);
        RedpacketRecordActivity records = open(screen, RedpacketRecordActivity.class);
        waitFor(() -> records.findViewById(R.id.recycler) != null);
        RecyclerView list = records.findViewById(R.id.recycler);
        pickType(records, 1);
        // The first page holds 10 records; pulling up loads the 11th.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        StandIn.pullUp(records.findViewById(R.id.smart_refresh));
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // With the server stopped, switching the type forces a load that fails, and the window
        // must then offer a retry.
        f.server.stop();
        pickType(records, 0);
        StandIn.assertFailedLoadRetries(records.getWindow().getDecorView());
    }
}
