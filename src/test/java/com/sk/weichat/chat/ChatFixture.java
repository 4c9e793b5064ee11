package com.sk.weichat.chat;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.server.Account;
import com.sk.weichat.server.StandInServer;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.contacts.NewFriendsActivity;
import com.sk.weichat.ui.groupchat.SelectContactsActivity;
import com.sk.weichat.ui.login.LoginActivity2;
import com.sk.weichat.ui.message.ChatActivity;

import org.jivesoftware.standin.ChatServer;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Two friends, A and B, registered through the app against the stand-in server, and the steps of the chat screen.
 */
class ChatFixture extends ExternalResource {
    static final String PAY_PASSWORD = "123456";
    StandInServer server;
    Account a;
    Account b;

    /**
     * Registers B, then A; A asks B to be friends (A's chat with B starts with the hello sent with it) and B agrees;
     * A is logged in at the end, with 100 USDT.
     */
    @Override
    protected void before() {
        server = StandIn.startServer();
        // the chat server stand-in lives as long as the process: start the test on a fresh one
        ChatServer.clear();
        // Registering ends logged in, so after these two calls A is the current user.
        StandIn.register(server, "13900000002", "secret2", PAY_PASSWORD);
        StandIn.register(server, "13900000001", "secret1", PAY_PASSWORD);
        // Accounts are keyed with the 86 prefix; logIn strips it again.
        a = server.state.accounts.get("8613900000001");
        b = server.state.accounts.get("8613900000002");
        // A adds B from the first list; B then agrees from the second.
        befriend(R.id.recycler1, "成功");
        logIn(b, "secret2");
        befriend(R.id.recycler, "已同意");
        logIn(a, "secret1");
        // The friendship reaches the local database asynchronously after login.
        settle(() -> FriendDao.getInstance().getFriend(a.userId, b.userId) != null);
        deposit(a, "USDT", "100");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Taps the first row's add or agree on the new friends screen. */
    static void befriend(int list, String done) {
        NewFriendsActivity newFriends = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        RecyclerView rows = newFriends.findViewById(list);
        StandIn.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // Only the first row is used.
        row(rows, 0).itemView.findViewById(R.id.tvFocusOrCancel).performClick();
        StandIn.waitForToast(done);
    }

    /** A makes a group with B; both see it in their contacts. */
    String group() {
        SelectContactsActivity select = Robolectric.buildActivity(SelectContactsActivity.class).setup().get();
        ((ListView) select.findViewById(R.id.list_view)).setItemChecked(0, true);
        click(select, R.id.tv_title_right);
        StandIn.waitForToast("群聊已创建");
        // Each login syncs the group into that user's local database; A is logged in at the end.
        logIn(b, "secret2");
        settle(() -> !FriendDao.getInstance().getAllRooms(b.userId).isEmpty());
        logIn(a, "secret1");
        settle(() -> !FriendDao.getInstance().getAllRooms(a.userId).isEmpty());
        // The group's id, as chat() takes it.
        return FriendDao.getInstance().getAllRooms(a.userId).get(0).getUserId();
    }

    /** Waits while time passes on the main looper (for delayed posts and layout passes). */
    static void settle(BooleanSupplier done) {
        StandIn.waitFor(() -> {
            // Moves the looper clock 100 ms each round so delayed posts fire; StandIn.waitFor only
            // runs tasks already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** A list row bound to its item. */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A fresh holder bound outside the list's layout, so it works before the list has laid
        // anything out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    void deposit(Account account, String coin, String amount) {
        server.deposit(server.state.wallets.depositAddress(account, coin, "0"), amount);
    }

    String balance(Account account, String coin) {
        // 100.00 strips to 1E+2; toPlainString turns that into "100".
        return server.state.wallets.balance(account, coin).stripTrailingZeros().toPlainString();
    }

    void logIn(Account account, String password) {
        // Ends the current session before logging in as another user.
        new CoreManager(RuntimeEnvironment.getApplication()).logout();
        LoginActivity2 login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        // "8613900000001" becomes "13900000001".
        type(login, R.id.etPhone, account.telephone.substring(2));
        type(login, R.id.etPassword, password);
        click(login, R.id.tvLogin);
        open(login, MainActivity.class);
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
        // A different screen fails here by name, before it is built.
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
        // Only types into the latest dialog's password field; nothing is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etPassword)).setText(password);
    }

    /** Hands a closed screen's result back to the chat (or main screen) that opened it for a result. */
    static void handBack(Activity chat, Activity screen) {
        // The screen has to have finished before its result is passed on.
        assertEquals(true, screen.isFinishing());
        // Results are not delivered on their own here; this hands the code and data to the
        // opener's onActivityResult.
        shadowOf(chat).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int messages(ChatActivity chat) {
        // Counts every row the adapter holds, the hello sent with the friend request included.
        return ((ListView) chat.findViewById(R.id.chat_lv)).getAdapter().getCount();
    }

    static String message(ChatActivity chat, int position) {
        ListView listView = chat.findViewById(R.id.chat_lv);
        // Builds the row without a recycled view; a row with no tvContent throws.
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(R.id.tvContent)).getText().toString();
    }

    /**
     * Clicks with no row view, the position doubling as the id.
     */
    static void tap(ChatActivity chat, int position) {
        ((ListView) chat.findViewById(R.id.chat_lv)).performItemClick(null, position, position);
    }
}
