/*
 * Walks the friend-making paths between two users A and B held by Users. It covers searching users
 * and groups, sending a request from the may-know list or a stranger's profile, agreeing to it,
 * and using the new friendship in the contacts tab to create a group. Steps for the other side
 * call users.login, so a test runs as the requester first and as A afterwards. Each test ends by
 * stopping the server that its Users holds.
 */
package com.sk.weichat.contacts;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.contacts.Users.open;
import static com.sk.weichat.contacts.Users.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.contacts.NewFriendsActivity;
import com.sk.weichat.ui.contacts.NewSearchFriendActivity;
import com.sk.weichat.ui.contacts.SearchGroupListActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.find.StrangerInfoActivity;
import com.sk.weichat.ui.groupchat.SelectContactsActivity;
import com.sk.weichat.ui.main.AddFriendsActivity;
import com.sk.weichat.ui.mine.NearPersonActivity;
import com.sk.weichat.ui.nearby.UserListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    private final Users users = new Users();

    @After
    public void tearDown() {
        // JUnit makes a new instance, and so a new Users, for each test; that instance's server is
        // stopped here.
        users.server.stop();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter reports exactly count rows, then returns the list for reading.
     */
    private static ListView waitForRows(View screen, int count) {
        ListView list = screen.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /** The logged-in user adds the other from "people you may know". */
    private void requestFromMayKnow() {
        // Row 0 of recycler1 still offers 添加; clicking it must end in the success toast.
        NewFriendsActivity newFriends = open(NewFriendsActivity.class, new Intent());
        View row = row((RecyclerView) newFriends.findViewById(R.id.recycler1), 0);
        assertEquals("添加", text(row, R.id.tvFocusOrCancel));
        row.findViewById(R.id.tvFocusOrCancel).performClick();
        waitForToast("成功");
    }

    @Test
    public void searchUsersAndGroups() {
        NewSearchFriendActivity search = Robolectric.buildActivity(NewSearchFriendActivity.class).setup().get();
        // 没有关键字时不显示也不搜索
        assertEquals(View.GONE, search.findViewById(R.id.llSearchContent).getVisibility());
        click(search, R.id.llSearchUser);
        // With no keyword, tapping user search starts no activity.
        assertNull(shadowOf(search).getNextStartedActivity());

        type(search, R.id.etSearchAd, Users.A);
        assertEquals(Users.A, text(search.getWindow().getDecorView(), R.id.tvUser));
        click(search, R.id.llSearchUser);
        // The keyword reaches the result screen as the key_word extra.
        Intent found = nextStarted(search);
        assertEquals(Users.A, found.getStringExtra("key_word"));
        ListView list = waitForRows(open(UserListActivity.class, found).getWindow().getDecorView(), 1);
        assertEquals(Users.A, text(list.getAdapter().getView(0, null, list), R.id.nick_name_tv));
        StandIn.assertRowsHoldTheirTexts(list);

        click(search, R.id.llSearchGroup);
        // A group search with A's name finds nothing, since no group exists yet.
        waitForToast("该群不存在");
        type(search, R.id.etSearchAd, "nobody");
        click(search, R.id.llSearchUser);
        waitForToast("用户不存在");
    }

    @Test
    public void sendFriendRequestToSomeoneYouMayKnow() {
        requestFromMayKnow();

        // The server holds a pending request for the pair B, A; later tests log in as A to answer
        // it.
        assertNotNull(users.server.state.social.pendingRequest(users.b, users.a));
    }

    @Test
    public void acceptFriendRequest() {
        requestFromMayKnow();
        // From here the test runs as A, the user who received the request.
        users.login(Users.A);

        NewFriendsActivity newFriends = open(NewFriendsActivity.class, new Intent());
        // 同意 on a screen opened before the request was agreed to shows the server's refusal
        RecyclerView stale = open(NewFriendsActivity.class, new Intent()).findViewById(R.id.recycler);
        // Loading the stale screen's first row now, while the request is pending, keeps that row
        // in its pending state for the click at the end.
        row(stale, 0);
        RecyclerView requests = newFriends.findViewById(R.id.recycler);
        View row = row(requests, 0);
        assertEquals(Users.B, text(row, R.id.nick_name_tv));
        assertEquals("同意", text(row, R.id.tvFocusOrCancel));
        StandIn.assertRowsHoldTheirTexts(requests);
        row.findViewById(R.id.tvFocusOrCancel).performClick();
        waitForToast("已同意");
        assertTrue(users.server.state.social.areFriends(users.a.userId, users.b.userId));
        // The fresh screen's row turns to 已添加 once the agree call completes.
        waitFor(() -> "已添加".equals(text(row(requests, 0), R.id.tvFocusOrCancel)));
        row(stale, 0).findViewById(R.id.tvFocusOrCancel).performClick();
        // The stale row still offers 同意; clicking it reaches the server, which has no pending
        // request left.
        waitForToast("没有待处理的好友申请");

        // A request row now opens PersonMessageActivity for that user.
        row(requests, 0).performClick();
        Intent profile = nextStarted(newFriends);
        assertEquals(PersonMessageActivity.class.getName(), profile.getComponent().getClassName());
        PersonMessageActivity friend = open(PersonMessageActivity.class, profile);
        assertEquals("昵称:" + Users.B, text(friend.getWindow().getDecorView(), R.id.tvNickName));
    }

    @Test
    public void addFriendFromTheHubAndAgreeOnTheProfile() {
        AddFriendsActivity hub = open(AddFriendsActivity.class, new Intent());
        View row = row((RecyclerView) hub.findViewById(R.id.recycler), 0);
        assertEquals(Users.A, text(row, R.id.nick_name_tv));
        row.performClick();
        // Row 0 of the hub is A, so the request sent from this profile goes to A.
        StrangerInfoActivity stranger = open(StrangerInfoActivity.class, nextStarted(hub));
        click(stranger, R.id.tvAddFriend);
        waitForToast("好友申请已发送");

        users.login(Users.A);
        // These extras open the profile as a reply to B's request, so the button reads 通过验证 and
        // agrees instead of adding.
        Intent apply = new Intent().putExtra("userId", users.b.userId).putExtra("nickName", Users.B).putExtra("APPLY", "AGREE");
        stranger = open(StrangerInfoActivity.class, apply);
        assertEquals("通过验证", text(stranger.getWindow().getDecorView(), R.id.tvAddFriend));
        click(stranger, R.id.tvAddFriend);
        waitForToast("已同意");
        assertTrue(users.server.state.social.areFriends(users.a.userId, users.b.userId));

        // 已经是好友再加，显示服务器的提示
        stranger = open(StrangerInfoActivity.class, new Intent().putExtra("userId", users.b.userId));
        // The button sends another add request, which the server refuses with its own message.
        click(stranger, R.id.tvAddFriend);
        waitForToast("对方已经是你的好友");
    }

    @Test
    public void contactsTabListsFriendsAndCreatesAGroup() {
        requestFromMayKnow();
        users.login(Users.A);
        NewFriendsActivity newFriends = open(NewFriendsActivity.class, new Intent());
        row((RecyclerView) newFriends.findViewById(R.id.recycler), 0).findViewById(R.id.tvFocusOrCancel).performClick();
        waitForToast("已同意");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewPager tabs = main.findViewById(R.id.vp_friend);
        // Three tabs, with tab 1 titled 群聊; tab 0's list holds the one friend, B.
        assertEquals(3, tabs.getAdapter().getCount());
        assertEquals("群聊", tabs.getAdapter().getPageTitle(1));
        ListView friendList = waitForRows(tabs.getChildAt(0), 1);
        assertEquals(Users.B, text(friendList.getAdapter().getView(0, null, friendList), R.id.nick_name_tv));

        click(main, R.id.iv_title_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.near_person).performClick();
        // The test checks only the started intent, without building NearPersonActivity.
        assertEquals(NearPersonActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.iv_title_right);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.create_group).performClick();
        SelectContactsActivity select = open(SelectContactsActivity.class, nextStarted(main));
        ListView friends = select.findViewById(R.id.list_view);
        // Checks B, the only friend, as the group member before confirming.
        friends.setItemChecked(0, true);
        click(select, R.id.tv_title_right);
        waitForToast("群聊已创建");

        NewSearchFriendActivity search = Robolectric.buildActivity(NewSearchFriendActivity.class).setup().get();
        type(search, R.id.etSearchAd, Users.B);
        click(search, R.id.llSearchGroup);
        SearchGroupListActivity groups = open(SearchGroupListActivity.class, nextStarted(search));
        ListView list = waitForRows(groups.getWindow().getDecorView(), 1);
        // The new group is found by B's name; its row text joins both nicknames with 、.
        assertEquals(Users.A + "、" + Users.B, ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
    }
}
