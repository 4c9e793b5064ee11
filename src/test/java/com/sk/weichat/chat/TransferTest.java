/*
 * Exercises USDT transfers between A and B: the input checks, the fee charged on top, wrong pay
 * passwords, acceptance by B, the detail and record screens, and the ways into a transfer from the
 * friend picker and the scanner. Money leaves A when the payment succeeds (10 plus a 1% fee) and
 * reaches B only when B collects it after logging in. Tests chain helpers in order. transfer()
 * sends 10 from A's chat, and accept() switches to B and collects it. confirm() fills the form
 * with a fixed remark that accept and the detail screen both assert.
 */
package com.sk.weichat.chat;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.chat.ChatFixture.PAY_PASSWORD;
import static com.sk.weichat.chat.ChatFixture.handBack;
import static com.sk.weichat.chat.ChatFixture.message;
import static com.sk.weichat.chat.ChatFixture.messages;
import static com.sk.weichat.chat.ChatFixture.open;
import static com.sk.weichat.chat.ChatFixture.pay;
import static com.sk.weichat.chat.ChatFixture.screen;
import static com.sk.weichat.chat.ChatFixture.settle;
import static com.sk.weichat.chat.ChatFixture.tap;
import static com.sk.weichat.chat.ChatFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qrcode.ScannerActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.mine.ChattransferReturnActivity;
import com.sk.weichat.ui.mine.SingleSelectFriendActivity;
import com.sk.weichat.ui.mine.chatBottom.ChatTransferActivity;
import com.sk.weichat.ui.mine.chatBottom.TransferRecordActivity;
import com.sk.weichat.ui.mine.redpacket.TransferDetailActivity;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.jivesoftware.standin.ChatServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class TransferTest {
    @Rule
    public final ChatFixture f = new ChatFixture();

    private static ChatTransferActivity transferScreen(ChatActivity chat) {
        // Ready once the balance line shows its 可用: prefix, so the form's balance check has data.
        return screen(chat, R.id.tvTransfer, ChatTransferActivity.class, s -> text(s, R.id.tvBalance).startsWith("可用:"));
    }

    /**
     * Does not wait itself; callers wait for the message count or a toast, since a refused payment
     * adds no message.
     */
    private static void confirm(ChatActivity chat, ChatTransferActivity transfer, String amount, String payPassword) {
        type(transfer, R.id.etAmount, amount);
        type(transfer, R.id.etRemark, "饭钱");
        click(transfer, R.id.tvConfirm);
        pay(payPassword);
        handBack(chat, transfer);
    }

    /** A transfers 10 USDT to B from their chat. */
    private ChatActivity transfer() {
        ChatActivity chat = f.chat(f.b.userId);
        confirm(chat, transferScreen(chat), "10", PAY_PASSWORD);
        // The chat already holds one message, so a count of 2 means the transfer has posted.
        waitFor(() -> messages(chat) == 2);
        return chat;
    }

    /** B opens the transfer in the chat with A and takes it. */
    private ChatActivity accept() {
        f.logIn(f.b, "secret2");
        ChatActivity chat = f.chat(f.a.userId);
        // On B's side the transfer is row 0.
        tap(chat, 0);
        ChattransferReturnActivity transfer = open(chat, ChattransferReturnActivity.class);
        // The collect button shows only after the transfer's state loads; clicking earlier would
        // hit a hidden view.
        waitFor(() -> transfer.findViewById(R.id.tvCollectMoney).getVisibility() == View.VISIBLE);
        assertEquals("10", text(transfer, R.id.tvAmount));
        assertEquals("备注：饭钱", text(transfer, R.id.tvTipWords));
        click(transfer, R.id.tvCollectMoney);
        waitForToast("收款成功");
        return chat;
    }

    private static SingleSelectFriendActivity pickFirstFriend(Intent intent) {
        SingleSelectFriendActivity picker = Robolectric.buildActivity(SingleSelectFriendActivity.class, intent).setup().get();
        // The friend rows live in the inner ListView of the pull-to-refresh wrapper.
        ListView list = ((PullToRefreshListView) picker.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // settle is used because the adapter fills only after the picker loads its friends.
        settle(() -> list.getAdapter().getCount() == 2);
        // Clicks position 1 of the two entries the adapter reports; every caller then expects B to
        // be the one picked.
        list.performItemClick(null, 1, 0);
        return picker;
    }

    @Test
    public void friendPickerOpensTheTransferOrSharesToThatFriend() {
        Intent wallet = new Intent(RuntimeEnvironment.getApplication(), SingleSelectFriendActivity.class).putExtra("comeFrom", "WALLET");
        // comeFrom WALLET opens B's chat, which in turn opens the transfer screen.
        ChatActivity chat = open(pickFirstFriend(wallet), ChatActivity.class);
        assertEquals(f.b.nickName, text(chat, R.id.tv_title_center));
        ChatTransferActivity transfer = open(chat, ChatTransferActivity.class);
        waitFor(() -> text(transfer, R.id.tvPhone).equals(f.b.nickName));
        // The account line shows B's randomId from the profile, not B's userId.
        waitFor(() -> text(transfer, R.id.tvUid).equals("账号:" + f.b.profile().getString("randomId")));

        Intent qrCode = new Intent(RuntimeEnvironment.getApplication(), SingleSelectFriendActivity.class)
                .putExtra("comeFrom", "QRCODE").putExtra("filePath", "/sdcard/qrcode.jpg");
        // comeFrom QRCODE sends the image at filePath to the picked friend as a chat message.
        ChatActivity shared = open(pickFirstFriend(qrCode), ChatActivity.class);
        assertEquals(f.a.nickName + "：[图片]", message(shared, 1));
        // The last stanza recorded by ChatServer is the one the share produced; its body carries
        // the file path.
        Message sent = (Message) ChatServer.getSent().get(ChatServer.getSent().size() - 1);
        assertEquals(f.b.userId, sent.getTo());
        assertTrue(sent.getBody().contains("/sdcard/qrcode.jpg"));

        SingleSelectFriendActivity card = pickFirstFriend(new Intent(RuntimeEnvironment.getApplication(), SingleSelectFriendActivity.class).putExtra("comeFrom", "CARD"));
        // comeFrom CARD opens no chat: the picker finishes with RESULT_OK and returns the picked
        // userId.
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());
        assertEquals(f.b.userId, shadowOf(card).getResultIntent().getStringExtra("userId"));
    }

    /** 扫一扫 in the contacts tab's "+" menu; the code's content is typed into the scanner. */
    private static void scan(MainActivity main, String content) {
        click(main, R.id.iv_title_right);
        // The scanning item lives in the popup that the title's right button opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.scanning).performClick();
        ScannerActivity scanner = open(main, ScannerActivity.class);
        // The scanner's form is reached by child index: child 1 takes the text and child 2 submits
        // it. Reordering that layout breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(1)).setText(content);
        form.getChildAt(2).performClick();
        handBack(main, scanner);
    }

    @Test
    public void scannedCardOpensTheUserAndCollectionCodeTheTransfer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // A userId= code opens that user's profile.
        scan(main, "userId=" + f.b.userId);
        PersonMessageActivity card = open(main, PersonMessageActivity.class);
        assertEquals(f.b.userId, card.getIntent().getStringExtra("userId"));
        assertEquals("昵称:" + f.b.nickName, text(card, R.id.tvNickName));

        // A gets 50 of the note coin so the transfer screen opened from the collection code shows
        // a known balance.
        f.deposit(f.a, "note", "50");
        // The collection code joins fromCollection, B's userId, B's nickname and the coin name
        // with &.
        scan(main, "fromCollection&" + f.b.userId + "&" + f.b.nickName + "&note");
        ChatActivity chat = open(main, ChatActivity.class);
        ChatTransferActivity transfer = open(chat, ChatTransferActivity.class);
        waitFor(() -> text(transfer, R.id.tvBalance).equals("可用:50note"));
        confirm(chat, transfer, "10", PAY_PASSWORD);
        waitFor(() -> messages(chat) == 2);
        // 50 − 10 − 39.95 leaves 0.05 taken beyond the 10 sent in this coin.
        assertEquals("39.95", f.balance(f.a, "note"));

        // Text matching neither form is shown back as a toast.
        scan(main, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transferTakesTheMoneyOffTheSender() {
        ChatActivity chat = f.chat(f.b.userId);
        ChatTransferActivity transfer = transferScreen(chat);
        assertEquals("可用:100USDT", text(transfer, R.id.tvBalance));
        // A 1% fee means sending 10 costs 10.1.
        assertEquals("手续费:1%", text(transfer, R.id.tvFee));
        click(transfer, R.id.tvConfirm);
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        type(transfer, R.id.etAmount, ".");
        click(transfer, R.id.tvConfirm);
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        // 100.5 exceeds the 100 balance, so the screen refuses it before any payment.
        type(transfer, R.id.etAmount, "100.5");
        click(transfer, R.id.tvConfirm);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        // the whole balance passes the screen's check, but not with the fee on top
        ShadowToast.reset();
        // 100 plus the 1 fee is 101, more than the 100 held, so the payment is refused.
        confirm(chat, transfer, "100", PAY_PASSWORD);
        waitForToast("余额不足");
        // A wrong pay password is refused as well; neither failure moves money or posts a message.
        confirm(chat, transferScreen(chat), "10", "654321");
        waitForToast("支付密码错误");
        assertEquals("100", f.balance(f.a, "USDT"));
        assertEquals(1, messages(chat));

        confirm(chat, transferScreen(chat), "10", PAY_PASSWORD);
        waitFor(() -> messages(chat) == 2);
        assertEquals(f.a.nickName + "：[转账] 转账给" + f.b.nickName + "\n10USDT", message(chat, 1));
        // 100 − 10 − 0.1 fee = 89.9, while B still holds 0 until collecting.
        assertEquals("89.9", f.balance(f.a, "USDT"));
        assertEquals("0", f.balance(f.b, "USDT"));
    }

    @Test
    public void transferRecordsListTheSentTransfer() {
        ChatActivity chat = transfer();
        ChatTransferActivity transfer = transferScreen(chat);
        click(transfer, R.id.tv_title_right);
        TransferRecordActivity records = open(transfer, TransferRecordActivity.class);
        waitFor(() -> records.findViewById(R.id.recycler) != null);
        RecyclerView list = records.findViewById(R.id.recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        // Creates and binds row 0 through the adapter, so the row's texts can be read without the
        // list laying it out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("转账给" + f.b.nickName, ((TextView) row.itemView.findViewById(R.id.tvType)).getText().toString());
        assertEquals("10USDT", ((TextView) row.itemView.findViewById(R.id.tvAmount)).getText().toString());
        // The record shows the 0.1 fee, 1% of 10.
        assertEquals("手续费:0.1", ((TextView) row.itemView.findViewById(R.id.tvFee)).getText().toString());
    }

    @Test
    public void anEmptyLaterPageKeepsTheRecordsAndAFailedLoadOffersRetry() {
        ChatActivity chat = f.chat(f.b.userId);
        // Ten transfers of 1 fill exactly one page of 10 records.
        for (int i = 2; i < 12; i++) {
            int sent = i;
            confirm(chat, transferScreen(chat), "1", PAY_PASSWORD);
            waitFor(() -> messages(chat) == sent);
        }
        ChatTransferActivity transfer = transferScreen(chat);
        click(transfer, R.id.tv_title_right);
        TransferRecordActivity records = open(transfer, TransferRecordActivity.class);
        waitFor(() -> records.findViewById(R.id.recycler) != null);
        StandIn.pullUp(records.findViewById(R.id.smart_refresh));
        // The later page comes back empty; the screen's jsonArray field holds the last page
        // received and is read by reflection.
        waitFor(() -> ((JSONArray) ReflectionHelpers.getField(records, "jsonArray")).length() == 0);
        // The 10 loaded rows remain, and nested_scroll stays hidden.
        assertEquals(10, ((RecyclerView) records.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, records.findViewById(R.id.nested_scroll).getVisibility());

        f.server.stop();
        // A fresh records screen built with the server stopped fails its first load and must offer
        // a retry.
        TransferRecordActivity failed = Robolectric.buildActivity(TransferRecordActivity.class).setup().get();
        StandIn.assertFailedLoadRetries(failed.getWindow().getDecorView());
    }

    @Test
    public void friendAcceptsTheTransferAndTheSenderSeesIt() {
        transfer();
        accept();
        // B goes from 0 to the full 10; the 0.1 fee came out of A's side.
        assertEquals("10", f.balance(f.b, "USDT"));

        f.logIn(f.a, "secret1");
        ChatActivity chat = f.chat(f.b.userId);
        // In A's chat the transfer is row 1, after the message already there.
        tap(chat, 1);
        ChattransferReturnActivity transfer = open(chat, ChattransferReturnActivity.class);
        waitFor(() -> text(transfer, R.id.tvStatus).equals(f.b.nickName + "已收款"));
        assertEquals(View.GONE, transfer.findViewById(R.id.tvCollectMoney).getVisibility());
    }

    @Test
    public void acceptedTransferOpensItsDetail() {
        transfer();
        ChatActivity chat = accept();
        // Once collected, tapping the transfer row opens the detail screen instead of the collect
        // screen.
        tap(chat, 0);
        TransferDetailActivity detail = open(chat, TransferDetailActivity.class);
        assertEquals(f.a.nickName + "的转账", text(detail, R.id.red_nickname_tv));
        assertEquals("饭钱", text(detail, R.id.red_words_tv));
        assertEquals("10USDT", text(detail, R.id.money_tv));
        assertEquals("已领取10.00USDT", text(detail, R.id.red_resultmsg_tv));
    }
}
