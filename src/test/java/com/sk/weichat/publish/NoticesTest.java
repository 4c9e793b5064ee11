/*
 * Tests the notices the ad owner sees about their ad: likes, comments and tips from a second user,
 * their paging and failures, and following back someone who liked the ad. setUp registers the fan
 * first and keeps only their token. It then registers the owner, whose main screen stays in main,
 * publishes one ad and records its messageId. Tests act as the fan through Clips.call and then
 * read the owner's screens. open reaches a notice list from the owner's profile page. notice
 * returns that list's only row, and comments returns the list once its first page of 10 is shown.
 */
package com.sk.weichat.publish;

import static com.sk.weichat.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.mine.MineSteps;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.mine.MineMessageActivity;
import com.sk.weichat.ui.mine.MyPraiseActivity;
import com.sk.weichat.ui.mine.UserNoticeActivity;
import com.sk.weichat.ui.mine.VideoDealitsActcity;
import com.sk.weichat.util.Md5Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A tall 2000dp screen lets more rows lay out at once.
 */
@Config(qualifiers = "w360dp-h2000dp")
public class NoticesTest extends ServerCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Supplies the server URLs passed to Clips.call.
     */
    private AppConfig config;
    private MainActivity main;
    /** the other user's access token */
    private String fan;
    /**
     * The owner's one ad, which every call the fan makes is aimed at.
     */
    private String messageId;

    @Before
    public void setUp() throws Exception {
        config = new AppConfig();
        // The fan is registered first, so the owner registered next is the session that publishes
        // below.
        fan = new CoreManager(StandIn.register(server, "13900000031", "secret1", "123456")).getSelfStatus().accessToken;
        main = StandIn.register(server, "13900000032", "secret1", "123456");
        Clips.publish(Clips.make(folder.getRoot()), "新品上市");
        String token = new CoreManager(main).getSelfStatus().accessToken;
        // The owner has a single ad, so the first element of MY_AD_LIST is the one just published.
        messageId = JSON.parseArray(Clips.call(config.MY_AD_LIST, token)).getJSONObject(0).getString("messageId");
    }

    @Test
    public void noticesOfLikesCommentsAndTipsMarkedRead() {
        // Accounts are keyed by the phone number with 86 in front.
        Account other = server.state.accounts.get("8613900000031");
        Clips.call(config.AD_PRAISE, fan, "messageId", messageId);
        Clips.call(config.AD_COMMENT, fan, "messageId", messageId, "body", "拍得真好");
        // Puts 20 into the fan's wallet so the tip below can be paid.
        server.deposit(server.state.wallets.depositAddress(other, "note", "0"), "20");
        // The pay password is sent as the MD5 of 123456.
        Clips.call(config.GIFT_GIT, fan, "messageId", messageId, "giftId", "2", "count", "1", "payPassword", Md5Util.toMD5("123456"));

        // Each notice() call opens that kind's list anew from the profile page and expects exactly
        // one row.
        assertEquals("赞了你的作品", text(notice(R.id.tvPraiseNotice), R.id.content_tv));
        View comment = notice(R.id.tvCommentNotice);
        assertEquals(other.nickName, text(comment, R.id.nick_name_tv));
        assertEquals("拍得真好", text(comment, R.id.content_tv));
        // For comment notices, time_tv holds the action text.
        assertEquals("评论了你的作品", text(comment, R.id.time_tv));
        assertEquals("打赏了你5", text(notice(R.id.tvGiftNotice), R.id.content_tv));
        // Opening the lists must have marked every stored notice read on the server.
        waitFor(() -> server.state.notices.list.stream().allMatch(notice -> notice.read));

        // Tapping the comment row opens the ad player, with the ads passed as a serializable list
        // extra.
        comment.findViewById(R.id.content).performClick();
        Intent play = StandIn.nextStarted(main);
        assertEquals(VideoDealitsActcity.class.getName(), play.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<PublicMessage> ads = (List<PublicMessage>) play.getSerializableExtra("intent_data_list");
        assertEquals(messageId, ads.get(0).getMessageId());
        assertEquals("新品上市", ads.get(0).getBody().getText());
    }

    @Test
    public void moreNoticesComeAsTheNextPage() {
        // Eleven comments give a full first page of 10 and one left over; the newest, 评论11, is on
        // top.
        UserNoticeActivity notices = comments(11);
        RecyclerView list = notices.findViewById(R.id.recycler);
        assertEquals("评论11", text(list.getChildAt(0), R.id.content_tv));
        StandIn.assertRowsHoldTheirTexts(list);

        list.scrollToPosition(9);
        waitFor(() -> !list.canScrollVertically(1));
        // Dragging up from y 1500 to 800 at the list's end asks for the next page.
        StandIn.pull(notices.findViewById(R.id.smart_refresh), 1500, 800);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        waitFor(() -> list.findViewHolderForAdapterPosition(10) != null);
        // Position 10, the eleventh row, holds the oldest comment.
        assertEquals("评论1", text(list.findViewHolderForAdapterPosition(10).itemView, R.id.content_tv));
    }

    @Test
    public void anEmptyNextPageAFailedOneAndAFailedRefresh() {
        // Exactly 10 comments fill the first page, so the next page comes back empty.
        UserNoticeActivity notices = comments(10);
        RecyclerView list = notices.findViewById(R.id.recycler);
        list.scrollToPosition(9);
        waitFor(() -> !list.canScrollVertically(1));
        View refresh = notices.findViewById(R.id.smart_refresh);
        StandIn.pull(refresh, 1500, 800);
        StandIn.settle();
        // An empty next page must leave nested_scroll hidden.
        assertEquals(View.GONE, notices.findViewById(R.id.nested_scroll).getVisibility());

        // With the server down, both loading more and refreshing fail.
        server.stop();
        StandIn.pull(refresh, 1500, 800);
        StandIn.waitForToast("网络异常，请检查网络后重试");
        // The failed page load must keep the 10 rows and leave the error layout hidden.
        assertEquals(View.GONE, notices.findViewById(R.id.linear_loading_error).getVisibility());
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        waitFor(() -> !list.canScrollVertically(-1));
        // Dragging down from y 300 to 1000 at the top is a refresh.
        StandIn.pull(refresh, 300, 1000);
        StandIn.assertFailedLoadRetries(notices.getWindow().getDecorView());
    }

    @Test
    public void whoLikedMeAndFollowBack() {
        Account other = server.state.accounts.get("8613900000031");
        Account me = server.state.accounts.get("8613900000032");
        Clips.call(config.AD_PRAISE, fan, "messageId", messageId);
        // The fan likes the ad and follows the owner, so the owner's like list offers a follow
        // button.
        Clips.call(config.AD_FOCUS, fan, "toUserId", me.userId);

        MyPraiseActivity praises = MineSteps.open(main, MineSteps.mineTab(main).findViewById(R.id.llPraiseNum), MyPraiseActivity.class);
        waitFor(() -> praises.findViewById(R.id.recycler) != null);
        RecyclerView list = praises.findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(other.nickName, text(list.getChildAt(0), R.id.tvNickName));
        assertEquals("关注", text(list.getChildAt(0), R.id.tvFocus));

        list.getChildAt(0).findViewById(R.id.tvFocus).performClick();
        // The button turns to 互相关注 once the owner follows back, and the server then holds the
        // follow.
        waitFor(() -> list.getChildCount() == 1 && "互相关注".equals(text(list.getChildAt(0), R.id.tvFocus)));
        assertTrue(me.follows.contains(other.userId));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        server.stop();
        list.getChildAt(0).findViewById(R.id.tvFocus).performClick();
        StandIn.waitForToast("网络异常，请检查网络后重试");
        // A like list opened with the server down must show the failed-load state with a retry.
        StandIn.assertFailedLoadRetries(Robolectric.buildActivity(MyPraiseActivity.class).setup().visible().get().getWindow().getDecorView());
    }

    /** My notices of one kind, from their entry on my profile page. */
    private UserNoticeActivity open(int entry) {
        MineMessageActivity profile = MineSteps.open(main, MineSteps.mineTab(main).findViewById(R.id.head_area), MineMessageActivity.class);
        return MineSteps.open(profile, profile.findViewById(entry), UserNoticeActivity.class);
    }

    /** My comment notices, once the other user has commented count times and the first page is shown. */
    private UserNoticeActivity comments(int count) {
        // Comments are numbered from 1, so the highest number is the newest.
        for (int i = 1; i <= count; i++) {
            Clips.call(config.AD_COMMENT, fan, "messageId", messageId, "body", "评论" + i);
        }
        UserNoticeActivity notices = open(R.id.tvCommentNotice);
        RecyclerView list = notices.findViewById(R.id.recycler);
        // The wait needs a full first page of 10, so a count below 10 never satisfies it.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        return notices;
    }

    /** The first row of my notices of one kind. */
    private View notice(int entry) {
        UserNoticeActivity notices = open(entry);
        waitFor(() -> notices.findViewById(R.id.recycler) != null);
        RecyclerView list = notices.findViewById(R.id.recycler);
        waitFor(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }

    /**
     * Reads the text of the TextView with that id inside the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
