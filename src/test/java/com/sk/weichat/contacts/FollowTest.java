/*
 * Robolectric tests of following another user, driven through the app's own screens: the profile
 * page, the fan and follow lists, the new-friends screen and the user search. Each test gets a new
 * Users, which registers accounts A and B on a fresh server and leaves B logged in. A test taps
 * buttons and then checks two things: the label the screen shows, and what the server's social
 * state records through follows(). Users.login switches the logged-in account, so it must run
 * before the screens that should act as that account are opened.
 */
package com.sk.weichat.contacts;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.contacts.Users.open;
import static com.sk.weichat.contacts.Users.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.contacts.NewFriendsActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.mine.FriendFocusAndFansActivity;
import com.sk.weichat.ui.mine.MyFocusOrFansActivity;
import com.sk.weichat.ui.nearby.UserListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    /**
     * JUnit builds a new instance for every test method, so each test starts with its own server
     * and freshly registered accounts.
     */
    private final Users users = new Users();

    /**
     * This stops the server that Users started, even when a test has already stopped it.
     */
    @After
    public void tearDown() {
        users.server.stop();
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The profile is opened as whoever is logged in at the time, and is passed the shown user's id
     * and nickname.
     */
    private PersonMessageActivity profile(Account user) {
        return open(PersonMessageActivity.class, new Intent().putExtra("userId", user.userId).putExtra("nickName", user.nickName));
    }

    /**
     * This reads the server's record, not the screen, so a passing check means the follow actually
     * reached the server; the argument order is follower, then followed.
     */
    private boolean follows(Account a, Account b) {
        return users.server.state.social.follows(a.userId, b.userId);
    }

    @Test
    public void followAndUnfollowOnAProfile() {
        // B views A's profile; the wait on 0 fans makes sure the page has loaded before the button
        // is tapped.
        PersonMessageActivity page = profile(users.a);
        waitFor(() -> "0".equals(text(page, R.id.tvFans)));
        // The button's label turns to 取消关注 only once the follow has gone through.
        click(page, R.id.tvFocusOrCancel);
        waitFor(() -> "取消关注".equals(text(page, R.id.tvFocusOrCancel)));
        assertTrue(follows(users.b, users.a));
        // A second profile opened afresh shows 1 fan, so the count comes from the server and not
        // from the first page's local state.
        PersonMessageActivity again = profile(users.a);
        waitFor(() -> "1".equals(text(again, R.id.tvFans)));

        // 粉丝列表是这个用户的，不是自己的
        click(again, R.id.llFans);
        // nextStarted yields the intent the profile launched; its userId must be A's, the
        // profile's owner, not the viewer B's.
        Intent fans = nextStarted(again);
        assertEquals(users.a.userId, fans.getStringExtra("userId"));
        // The fan list is opened by hand with that same intent, and its only row must be B.
        FriendFocusAndFansActivity list = open(FriendFocusAndFansActivity.class, fans);
        waitFor(() -> list.findViewById(R.id.recycler) != null);
        View fan = row((RecyclerView) list.findViewById(R.id.recycler), 0);
        assertEquals(Users.B, ((TextView) fan.findViewById(R.id.tvNickName)).getText().toString());
        click(again, R.id.advertisement_ll);
        assertEquals(users.a.userId, nextStarted(again).getStringExtra("userId"));

        // The first page is still open, and a second tap unfollows: the label returns to 关注 and
        // the server drops the record.
        click(page, R.id.tvFocusOrCancel);
        waitFor(() -> "关注".equals(text(page, R.id.tvFocusOrCancel)));
        assertFalse(follows(users.b, users.a));
    }

    @Test
    public void followBackAndUnfollowInMyLists() {
        // B follows A, then A logs in, so every screen opened below acts as A.
        click(profile(users.a), R.id.tvFocusOrCancel);
        waitFor(() -> follows(users.b, users.a));
        users.login(Users.A);

        // A's own fan list (TAG FANS); B's row offers 回关 because A does not follow B yet.
        MyFocusOrFansActivity fans = open(MyFocusOrFansActivity.class, new Intent().putExtra("TAG", "FANS"));
        waitFor(() -> fans.findViewById(R.id.recycler) != null);
        View fan = row((RecyclerView) fans.findViewById(R.id.recycler), 0);
        TextView button = fan.findViewById(R.id.tvFocus);
        assertEquals("回关", button.getText().toString());
        button.performClick();
        // The first row is looked up again on every check rather than reusing the button held
        // above.
        waitFor(() -> "互相关注".equals(((TextView) row((RecyclerView) fans.findViewById(R.id.recycler), 0).findViewById(R.id.tvFocus)).getText().toString()));
        assertTrue(follows(users.a, users.b));

        // In A's follow list, the row's button asks for confirmation in a dialog, and tvConfirm
        // performs the unfollow. The row then offers 回关 again, since B still follows A.
        MyFocusOrFansActivity focus = open(MyFocusOrFansActivity.class, new Intent().putExtra("TAG", "FOCUS"));
        waitFor(() -> focus.findViewById(R.id.recycler) != null);
        row((RecyclerView) focus.findViewById(R.id.recycler), 0).findViewById(R.id.tvFocus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> "回关".equals(((TextView) row((RecyclerView) focus.findViewById(R.id.recycler), 0).findViewById(R.id.tvFocus)).getText().toString()));
        assertFalse(follows(users.a, users.b));
    }

    /**
     * This takes the first row's button, waiting in row() until the list has at least one row.
     */
    private static TextView button(Activity list) {
        return row((RecyclerView) list.findViewById(R.id.recycler), 0).findViewById(R.id.tvFocus);
    }

    @Test
    public void aUsersFansListsAsBothSeeThemAndWithoutServer() {
        // B follows A, then opens A's fans in both list screens; B is a viewer, not the owner, so
        // the row button is GONE.
        click(profile(users.a), R.id.tvFocusOrCancel);
        waitFor(() -> follows(users.b, users.a));
        Intent fans = new Intent().putExtra("userId", users.a.userId);
        // new Intent(fans) copies the shared userId extra, so each screen gets its own TAG.
        Activity[] lists = {open(FriendFocusAndFansActivity.class, new Intent(fans).putExtra("TAG", "FANS")),
                open(MyFocusOrFansActivity.class, new Intent(fans).putExtra("TAG", "FRIEND_FANS"))};
        for (Activity list : lists) {
            waitFor(() -> list.findViewById(R.id.recycler) != null);
            assertEquals(View.GONE, button(list).getVisibility());
        }
        // A refreshes the same lists: the row of B, who follows A, offers to follow back
        users.login(Users.A);
        for (Activity list : lists) {
            StandIn.pull(list.findViewById(R.id.smart_refresh), 300, 1000);
            waitFor(() -> "回关".equals(button(list).getText().toString()));
            assertEquals(View.VISIBLE, button(list).getVisibility());
        }

        // With the server down, the refresh must fail and offer a retry, and tapping 回关 must show
        // the network-error toast.
        users.server.stop();
        for (Activity list : lists) {
            StandIn.pull(list.findViewById(R.id.smart_refresh), 300, 1000);
            StandIn.assertFailedLoadRetries(list.getWindow().getDecorView());
            button(list).performClick();
            waitForToast("网络异常，请检查网络后重试");
            // Clearing the recorded toasts means the next list's waitForToast cannot pass on this
            // list's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void aNewFanAfterTheLastPageComesWithTheNextPage() {
        // This registers ten more accounts whose numbers end in 10 to 19, so they clash with
        // neither A nor B. The click after each registration is made as that new account, so A
        // gains one fan per round. count is a copy of i because the lambda needs an effectively
        // final value.
        for (int i = 1; i <= 10; i++) {
            int count = i;
            StandIn.register(users.server, "1390000001" + (i - 1), Users.PASSWORD, "123456");
            click(profile(users.a), R.id.tvFocusOrCancel);
            waitFor(() -> users.server.state.social.fans(users.a).size() == count);
        }
        Intent fans = new Intent().putExtra("userId", users.a.userId);
        Activity[] lists = {open(FriendFocusAndFansActivity.class, new Intent(fans).putExtra("TAG", "FANS")),
                open(MyFocusOrFansActivity.class, new Intent(fans).putExtra("TAG", "FRIEND_FANS"))};
        for (Activity list : lists) {
            waitFor(() -> list.findViewById(R.id.recycler) != null);
            RecyclerView rows = list.findViewById(R.id.recycler);
            // Ten rows are present. The list is scrolled to its end and pulled there, which
            // reaches the end of A's fans at this point.
            waitFor(() -> rows.getAdapter().getItemCount() == 10);
            rows.scrollToPosition(9);
            waitFor(() -> !rows.canScrollVertically(1));
            StandIn.pull(list.findViewById(R.id.smart_refresh), 1500, 800);
            StandIn.settle();
        }
        // B follows A only after both lists have reached their end, making the eleventh fan.
        users.login(Users.B);
        click(profile(users.a), R.id.tvFocusOrCancel);
        waitFor(() -> follows(users.b, users.a));
        // Each list is pulled at the top, then at the bottom; the row for B must then appear,
        // bringing the count to 11.
        for (Activity list : lists) {
            RecyclerView rows = list.findViewById(R.id.recycler);
            rows.scrollToPosition(0);
            waitFor(() -> !rows.canScrollVertically(-1));
            StandIn.pull(list.findViewById(R.id.smart_refresh), 300, 1000);
            StandIn.settle();
            rows.scrollToPosition(9);
            waitFor(() -> !rows.canScrollVertically(1));
            StandIn.pull(list.findViewById(R.id.smart_refresh), 1500, 800);
            waitFor(() -> rows.getAdapter().getItemCount() == 11);
        }
    }

    @Test
    public void profileFromMyFollowsAndTheSearchShowsWhetherIFollow() {
        // B asks A to be friends and A agrees: they follow each other
        NewFriendsActivity newFriends = open(NewFriendsActivity.class, new Intent());
        // On B's new-friends screen, the first row of recycler1 sends the request; A then accepts
        // it on the row of recycler, toasting 已同意.
        row((RecyclerView) newFriends.findViewById(R.id.recycler1), 0).findViewById(R.id.tvFocusOrCancel).performClick();
        waitForToast("成功");
        users.login(Users.A);
        newFriends = open(NewFriendsActivity.class, new Intent());
        row((RecyclerView) newFriends.findViewById(R.id.recycler), 0).findViewById(R.id.tvFocusOrCancel).performClick();
        waitForToast("已同意");

        // A's follow list holds B after the friendship. Tapping the avatar opens B's profile,
        // which must read 已关注.
        MyFocusOrFansActivity focus = open(MyFocusOrFansActivity.class, new Intent().putExtra("TAG", "FOCUS"));
        waitFor(() -> focus.findViewById(R.id.recycler) != null);
        row((RecyclerView) focus.findViewById(R.id.recycler), 0).findViewById(R.id.ivAvatar).performClick();
        PersonMessageActivity page = open(PersonMessageActivity.class, nextStarted(focus));
        assertEquals("已关注", text(page, R.id.tvFocusOrCancel));
        // Unfollowing from that profile turns its label to 关注 and clears the server record.
        click(page, R.id.tvFocusOrCancel);
        waitFor(() -> "关注".equals(text(page, R.id.tvFocusOrCancel)));
        assertFalse(follows(users.a, users.b));

        // A search by B's phone number finds exactly one user. The profile opened from it reads
        // 关注, matching the unfollow just made.
        UserListActivity search = open(UserListActivity.class, new Intent().putExtra("key_word", Users.B));
        ListView found = search.findViewById(R.id.list_view);
        waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        assertEquals("关注", text(open(PersonMessageActivity.class, nextStarted(search)), R.id.tvFocusOrCancel));
    }
}
