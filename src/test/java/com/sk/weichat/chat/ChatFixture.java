package com.sk.weichat.chat;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.server.Account;
import com.sk.weichat.server.StandInServer;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.login.LoginActivity2;
import com.sk.weichat.ui.message.ChatActivity;

import org.jivesoftware.standin.ChatServer;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

/**
 * Two friends, A and B, registered through the app against the stand-in server, and the steps of the chat screen.
 */
class ChatFixture extends ExternalResource {
    static final String PAY_PASSWORD = "123456";
    StandInServer server;
    Account a;
    Account b;

    /** Registers B, then A (who stays logged in); A has 100 USDT. */
    @Override
    protected void before() {
        server = StandIn.startServer();
        // the chat server stand-in lives as long as the process: start the test on a fresh one
        ChatServer.clear();
        StandIn.register(server, "13900000002", "secret2", PAY_PASSWORD);
        StandIn.register(server, "13900000001", "secret1", PAY_PASSWORD);
        a = server.state.accounts.get("8613900000001");
        b = server.state.accounts.get("8613900000002");
        // The friendship is set on both sides here until the contacts jobs can make it.
        a.friends.add(b.userId);
        b.friends.add(a.userId);
        friendRow(a, b);
        friendRow(b, a);
        deposit(a, "USDT", "100");
    }

    @Override
    protected void after() {
        server.stop();
    }

    private static void friendRow(Account owner, Account other) {
        Friend friend = new Friend();
        friend.setOwnerId(owner.userId);
        friend.setUserId(other.userId);
        friend.setNickName(other.nickName);
        friend.setStatus(Friend.STATUS_FRIEND);
        FriendDao.getInstance().createOrUpdateFriend(friend);
    }

    void deposit(Account account, String coin, String amount) {
        server.deposit(server.state.wallets.depositAddress(account, coin, "0"), amount);
    }

    String balance(Account account, String coin) {
        return server.state.wallets.balance(account, coin).stripTrailingZeros().toPlainString();
    }

    void logIn(Account account, String password) {
        new CoreManager(RuntimeEnvironment.getApplication()).logout();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(login, R.id.etPhone, account.telephone.substring(2));
        type(login, R.id.etPassword, password);
        click(login, R.id.tvLogin);
        nextStarted(login);
    }

    /** The logged-in user's chat with a friend or a group. */
    ChatActivity chat(String userId) {
        Friend friend = FriendDao.getInstance().getFriend(CoreManager.requireSelf(RuntimeEnvironment.getApplication()).getUserId(), userId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("userId", userId)
                .putExtra("friend", friend);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** The screen the activity opens next, after checking which it is. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps a chat button and returns the screen it opens once that is ready. */
    static <T extends Activity> T screen(ChatActivity chat, int button, Class<T> type, Predicate<T> ready) {
        click(chat, button);
        T screen = open(chat, type);
        StandIn.waitFor(() -> ready.test(screen));
        return screen;
    }

    static void pay(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etPassword)).setText(password);
    }

    /** Hands a closed screen's result back to the chat that opened it for a result. */
    static void handBack(ChatActivity chat, Activity screen) {
        assertEquals(true, screen.isFinishing());
        shadowOf(chat).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int messages(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.chat_lv)).getAdapter().getCount();
    }

    static String message(ChatActivity chat, int position) {
        ListView listView = chat.findViewById(R.id.chat_lv);
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(R.id.tvContent)).getText().toString();
    }

    static void tap(ChatActivity chat, int position) {
        ((ListView) chat.findViewById(R.id.chat_lv)).performItemClick(null, position, position);
    }
}
