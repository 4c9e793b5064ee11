/*
 * Drives the video tab of a freshly registered user under Robolectric, then checks both the screen
 * and the server's own state: ad views, praises, comments, follows and wallet balances. Each test
 * registers its own phone number, and the server keeps that account under the same number with 86
 * in front. Timed behaviour such as the per-page countdown and playback is pushed forward by
 * idling the main looper by hand. Server replies arrive asynchronously, so the tests poll for them
 * with waitFor. The private helpers at the bottom drive the comment box, the gift dialog and the
 * pay password field that several tests share.
 */
package com.sk.weichat.feeds;

import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.server.Account;
import com.sk.weichat.server.Ads;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.find.FindVideoPoolFragment;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.wallet.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The video tab: B15 praise and follow, B16 comments, B17 gifts, B19 the author's profile, B20 the daily watch task. */
public class VideoFeedTest extends FeedsCase {
    /**
     * Total views the server has recorded across every ad. Tests compare it against the number of
     * pages they have visited, so a page that reports twice or not at all shows up as a wrong
     * total.
     */
    private int views() {
        int views = 0;
        for (Ads.Ad ad : server.state.ads.ads.values()) {
            views += ad.views;
        }
        return views;
    }

    @Test
    public void watchingAdsCompletesTheDailyTask() {
        MainActivity main = newUser("13800000201");
        FindVideoPoolFragment feed = videoTab(main);
        ViewPager pager = pager(feed);
        TextView time = feed.getView().findViewById(R.id.tvTime);
        // Server accounts are keyed by the phone number with the 86 country code in front.
        Account me = server.state.accounts.get("8613800000201");

        // The countdown runs only in the first 5 playing seconds of each newly selected page.
        for (int visit = 1; !"0".equals(time.getText().toString()); visit++) {
            // Bounds the loop so that a countdown which never reaches "0" fails the test instead
            // of hanging it.
            assertTrue("the countdown should end within 60 pages", visit < 60);
            // Six seconds is more than the 5 counted seconds a page gets, so each visit uses up
            // that page's whole share of the countdown.
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
            // The lambda below needs an effectively final copy of the loop counter.
            int viewed = visit;
            // Waits until the server holds at least one view per page visited so far, so the next
            // swipe cannot overtake the report.
            waitFor(() -> views() >= viewed);
            // Starting from page 0, visit 1 selects page 1, visit 2 selects page 0 and visit 3
            // selects page 1 again, so every call selects a new page and restarts its 5 seconds.
            pager.setCurrentItem(visit % 2);
        }
        // The reward dialog is recognised by its tvGo view, not merely by some dialog being shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvGo) != null);
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, and
        // 10 would not equal 10.00.
        assertEquals(0, new BigDecimal("10").compareTo(me.wallets.get("note")));
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.RedReceive).getVisibility());
        // Because the loop alternated between pages 0 and 1, both ad1 and ad2 must have been
        // counted.
        assertTrue(server.state.ads.ads.get("ad1").views > 0 && server.state.ads.ads.get("ad2").views > 0);
        shown(R.id.tvOk).findViewById(R.id.tvOk).performClick();
        waitForToast("奖励领取成功");
    }

    @Test
    public void quickSwipesToTheLastAdPlayItAndCountOneView() {
        FindVideoPoolFragment feed = videoTab(newUser("13800000206"));
        ViewPager pager = pager(feed);
        // nested_scroll is the feed's empty-state view. It becomes visible when no ad is there to
        // play.
        View empty = feed.getView().findViewById(R.id.nested_scroll);
        pager.setCurrentItem(1);
        // Two selections with no idling in between, so page 1 never gets its playing time.
        pager.setCurrentItem(2);
        // no more ads come after the last one
        waitFor(() -> page(feed, 2).mPlayerContainer.getChildCount() > 0 || empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitFor(() -> views() > 0);
        // time for any other report to arrive
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(1, server.state.ads.ads.get("ad3").views);
        // Exactly one view in total shows that page 1, skipped by the quick swipe, reported
        // nothing.
        assertEquals(1, views());
    }

    @Test
    public void praiseAnAdAndFollowItsAuthor() {
        MainActivity main = newUser("13800000202");
        Tiktok2Adapter.ViewHolder page = page(videoTab(main), 0);
        Account me = server.state.accounts.get("8613800000202");
        Ads.Ad ad = server.state.ads.ads.get("ad1");

        page.tvPointHeart.performClick();
        waitForToast("点赞成功");
        // The heart's label is the praise count, so it goes from 0 to 1 here and back to 0 after
        // the second tap.
        assertEquals("1", page.tvPointHeart.getText().toString());
        assertTrue(ad.praises.contains(me.userId));
        page.tvPointHeart.performClick();
        waitForToast("取消点赞成功");
        assertEquals("0", page.tvPointHeart.getText().toString());
        // The second tap on the same heart removes the praise on the server as well as on screen.
        assertTrue(ad.praises.isEmpty());

        page.ivFocus.performClick();
        // Following hides the follow button with INVISIBLE, not GONE, so the page layout does not
        // shift.
        waitFor(() -> page.ivFocus.getVisibility() == View.INVISIBLE);
        assertTrue(me.follows.contains(ad.userId));
    }

    @Test
    public void commentReplyPraiseAndDelete() {
        MainActivity main = newUser("13800000203");
        FindVideoPoolFragment feed = videoTab(main);
        Tiktok2Adapter.ViewHolder page = page(feed, 0);
        page.tvPoolComment.performClick();
        // The bottom sheet with the comment list is the latest dialog right after the tap.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.dialog_bottomsheet_rv_lists);

        sheet.findViewById(R.id.rl_comment).performClick();
        send("");
        // An empty comment is refused on the client with a toast and never reaches the list.
        waitForToast("请输入文字");
        send("真好看");
        waitForToast("评论成功");
        waitFor(() -> list.getChildCount() == 1);
        // The page's comment counter updates together with the sheet.
        assertEquals("1", page.tvPoolComment.getText().toString());
        assertEquals("真好看", text(list.getChildAt(0), R.id.tv_content));

        // Tapping one's own comment opens the reply box and asks whether to delete it.
        list.getChildAt(0).performClick();
        // Cancelling the delete prompt leaves the reply box open, so the next send is a reply to
        // this comment.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        send("谢谢");
        waitForToast("评论成功");
        waitFor(() -> list.getChildCount() == 2);
        // The reply is listed above the comment it answers, which moves the original comment to
        // position 1.
        assertTrue(text(list.getChildAt(0), R.id.tv_content).matches("回复.*:谢谢"));

        list.getChildAt(1).findViewById(R.id.iv_like).performClick();
        waitForToast("点赞成功");
        // Liking a comment updates that row's own like count.
        assertEquals("1", text(list.getChildAt(1), R.id.tv_like_count));

        list.getChildAt(1).performClick();
        // Clears earlier toasts so that the wait below can only be met by a toast raised after the
        // confirm.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        waitForToast("删除成功");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, server.state.ads.ads.get("ad1").comments.size());
        // Only the reply is left on the server, so deleting a comment does not remove the replies
        // to it.
        assertEquals("谢谢", server.state.ads.ads.get("ad1").comments.get(0).body);

        page(feed, 2).tvPoolComment.performClick();
        // Page 2 shows ad3, and tapping its comment button brings a toast, not the comment list.
        waitForToast("该广告禁止评论");
    }

    @Test
    public void tipAnAdWithAGift() {
        MainActivity main = newUser("13800000204");
        FindVideoPoolFragment feed = videoTab(main);
        Tiktok2Adapter.ViewHolder page = page(feed, 0);
        Account me = server.state.accounts.get("8613800000204");
        // The author's account is looked up by the ad's userId rather than by phone number.
        Account author = server.state.account(server.state.ads.ads.get("ad1").userId);

        Dialog gifts = openGifts(page, "0note");
        gifts.findViewById(R.id.tvGiveAway).performClick();
        payPassword("123456");
        // With a balance of 0 the gift is refused with a toast after the password.
        waitForToast("余额不足");

        gifts.findViewById(R.id.tvRecharge).performClick();
        Intent recharge = StandIn.nextStarted(main);
        assertEquals(RechargeActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals("note", recharge.getStringExtra("coinName"));
        // Money reaches the user's note deposit address from the chain.
        server.deposit(server.state.wallets.depositAddress(me, "note", "0"), "20");

        gifts = openGifts(page, "20note");
        gifts.findViewById(R.id.tvGiveAway).performClick();
        // A wrong pay password is refused before any money moves.
        payPassword("654321");
        waitForToast("支付密码错误");
        gifts.findViewById(R.id.tvGiveAway).performClick();
        payPassword("123456");
        // The dialog holding ivCancel appears once the gift has gone through.
        waitFor(() -> shown(R.id.ivCancel) != null);
        assertEquals("1", page.tvReward.getText().toString());
        assertEquals(0, new BigDecimal("19").compareTo(me.wallets.get("note")));
        // A default gift of 1 note moves money from sender to author: 20 becomes 19 on one side
        // and 0 becomes 1 on the other.
        assertEquals(0, BigDecimal.ONE.compareTo(author.wallets.get("note")));

        gifts = openGifts(page, "19note");
        ((TextView) gifts.findViewById(R.id.etOther)).setText("25");
        gifts.findViewById(R.id.tvGiveAway).performClick();
        payPassword("123456");
        // A custom amount of 25 is larger than the 19 available, so it is refused.
        waitForToast("余额不足");

        // A custom amount typed and cleared again is still the amount shown, and so the one paid.
        gifts = openGifts(page, "19note");
        ((TextView) gifts.findViewById(R.id.etOther)).setText("5");
        ((TextView) gifts.findViewById(R.id.etOther)).setText("");
        gifts.findViewById(R.id.tvGiveAway).performClick();
        payPassword("123456");
        // 19 minus the 5 first typed leaves 14, which shows the cleared field still paid 5.
        waitFor(() -> new BigDecimal("14").compareTo(me.wallets.get("note")) == 0);
    }

    @Test
    public void aFailedNextPageStillPlaysTheLastAd() {
        FindVideoPoolFragment feed = videoTab(newUser("13800000207"));
        // With the server stopped, loading the page after the last ad fails.
        server.stop();
        pager(feed).setCurrentItem(1);
        pager(feed).setCurrentItem(2);
        waitForToast("网络异常，请检查网络后重试");
        // The ad already on page 2 still gets a player despite the failed load.
        assertTrue(page(feed, 2).mPlayerContainer.getChildCount() > 0);
    }

    @Test
    public void deepInTheFeedARepliedCommentAndAnUnfollowShowOnTheirPage() {
        // Nine extra ads make the feed long enough to reach pages 10 and 11.
        for (int i = 0; i < 9; i++) {
            publishVideoAd();
        }
        MainActivity main = newUser("13800000208");
        FindVideoPoolFragment feed = videoTab(main);
        pager(feed).setCurrentItem(10);
        Tiktok2Adapter.ViewHolder page = page(feed, 10);
        page.tvPoolComment.performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottomsheet_rv_lists);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_comment).performClick();
        send("真好看");
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        send("谢谢");
        waitFor(() -> list.getChildCount() == 2);
        // A comment and its reply together make the page's count 2.
        assertEquals("2", page.tvPoolComment.getText().toString());
        // The neighbouring page keeps its own count at 0, so counts are per ad and not per
        // position.
        assertEquals("0", page(feed, 11).tvPoolComment.getText().toString());

        page.ivFocus.performClick();
        waitFor(() -> page.ivFocus.getVisibility() == View.INVISIBLE);
        // Tapping the author's name opens the profile, just as tapping the avatar does.
        page.tv_name.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        PersonMessageActivity person = Robolectric.buildActivity(PersonMessageActivity.class, profile).setup().get();
        person.findViewById(R.id.tvFocusOrCancel).performClick();
        waitFor(() -> "关注".equals(text(person.getWindow().getDecorView(), R.id.tvFocusOrCancel)));
        person.finish();
        // Robolectric does not return activity results by itself, so the profile's result is
        // handed to main by hand. The feed's follow button depends on that result.
        shadowOf(main).receiveResult(profile, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        // After unfollowing on the profile, the follow button on the feed shows again.
        assertEquals(View.VISIBLE, page.ivFocus.getVisibility());
    }

    @Test
    public void aClosedFeedStopsItsCountdownsAndPlayer() {
        MainActivity main = newUser("13800000209");
        FindVideoPoolFragment feed = videoTab(main);
        // Waits for the countdown to be showing before the fragment is removed.
        waitFor(() -> feed.getView().findViewById(R.id.rlCountdown).getVisibility() == View.VISIBLE);
        main.getSupportFragmentManager().beginTransaction().remove(feed).commitNow();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // A next scheduled time of zero means nothing is left queued on the main looper, so no
        // countdown or player callback outlived the fragment.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
    }

    @Test
    public void authorAvatarOpensTheProfileWhereTheAuthorIsFollowed() {
        MainActivity main = newUser("13800000205");
        FindVideoPoolFragment feed = videoTab(main);
        pageView(feed, 0).findViewById(R.id.ivAvatar).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonMessageActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened with the ad author's id and nickname as extras.
        assertEquals(server.state.ads.ads.get("ad1").userId, profile.getStringExtra("userId"));
        assertEquals("微聊官方", profile.getStringExtra("nickName"));
        PersonMessageActivity person = Robolectric.buildActivity(PersonMessageActivity.class, profile).setup().get();
        assertTrue(text(person.getWindow().getDecorView(), R.id.tvNickName).contains("微聊官方"));

        // Following on the profile hides the feed's follow button on the way back.
        person.findViewById(R.id.tvFocusOrCancel).performClick();
        waitFor(() -> "取消关注".equals(text(person.getWindow().getDecorView(), R.id.tvFocusOrCancel)));
        person.finish();
        shadowOf(main).receiveResult(profile, shadowOf(person).getResultCode(), shadowOf(person).getResultIntent());
        // The feed reads the profile's result and hides its follow button.
        assertEquals(View.INVISIBLE, page(feed, 0).ivFocus.getVisibility());
    }

    /** Types into the comment box that is open and sends it. */
    private static void send(String text) {
        // The input box is whichever shown dialog contains et_input_message.
        Dialog box = shown(R.id.et_input_message);
        ((TextView) box.findViewById(R.id.et_input_message)).setText(text);
        box.findViewById(R.id.confirm_btn).performClick();
    }

    /** Opens the gift dialog of the page and waits for the balance it shows. */
    private static Dialog openGifts(Tiktok2Adapter.ViewHolder page, String balance) {
        page.tvReward.performClick();
        // Waits until the dialog shows exactly the expected balance text, such as 20note (the
        // amount followed by the coin name), so a stale balance cannot be used.
        waitFor(() -> shown(R.id.tvBalance) != null && balance.equals(text(shown(R.id.tvBalance).getWindow().getDecorView(), R.id.tvBalance)));
        return shown(R.id.tvBalance);
    }


    /**
     * Clears earlier toasts and types into the latest dialog's password field. Callers wait for
     * the payment result straight after this, with no confirm tap.
     */
    private static void payPassword(String password) {
        ShadowToast.reset();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etPassword)).setText(password);
    }

}
