/*
 * Tests of the ad pool on the discover tab, built on FeedsCase. Each test registers a fresh user
 * on the server, waits for the ads to show, and then drives them. The tests cover the ad countdown
 * that locks scrolling, the share dialog's actions (sending to a friend, downloading, the share
 * chooser, reporting), the author's profile, and paging while the server is empty or stopped.
 * Toasts are reset before each share, so waitForToast only sees what that action raised.
 */
package com.sk.weichat.feeds;

import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Report;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.server.Account;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.find.ComplaintActivity;
import com.sk.weichat.ui.find.FindVideoPoolFragment;
import com.sk.weichat.ui.find.StrangerInfoActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The image ad pool: B14 browse, B18 share, B19 the author's profile, B23 complaint reasons. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the gallery decodes the images it saves

public class AdPoolTest extends FeedsCase {
    @Test
    public void browseTheAdsOneAtATime() {
        RecyclerView pool = adPool(newUser("13800000301"));
        // The server starts with three ads, and the first one carries a single image.
        assertEquals(3, pool.getAdapter().getItemCount());
        assertEquals("微聊上线啦，看广告领积分，每天都有奖励！", text(pool.getChildAt(0), R.id.tvTitleContent));
        assertEquals(1, ((RecyclerView) pool.getChildAt(0).findViewById(R.id.recycler)).getAdapter().getItemCount());

        // The pool stays on an ad until its 60 s countdown is over.
        assertFalse(pool.getLayoutManager().canScrollVertically());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(pool.getLayoutManager().canScrollVertically());
        pool.scrollToPosition(2);
        waitFor(() -> ((LinearLayoutManager) pool.getLayoutManager()).findLastVisibleItemPosition() == 2);
    }

    @Test
    public void shareDownloadAndReportAnAd() {
        // Account 312 is registered before 302, so 302, registered last, is the one logged in.
        // Accounts are keyed by "86" plus the phone number.
        StandIn.register(server, "13800000312", "secret1", "123456");
        MainActivity main = newUser("13800000302");
        Account friend = server.state.accounts.get("8613800000312");
        // The friendship is set here until the contacts jobs can make it.
        Friend row312 = new Friend();
        row312.setOwnerId(server.state.accounts.get("8613800000302").userId);
        row312.setUserId(friend.userId);
        row312.setNickName(friend.nickName);
        row312.setStatus(Friend.STATUS_FRIEND);
        FriendDao.getInstance().createOrUpdateFriend(row312);
        View row = adPool(main).getChildAt(0);

        // A friend's avatar sends the ad's first image in a chat with that friend.
        row.findViewById(R.id.tvPoolShare).performClick();
        // Tapping the friend's avatar must start ChatActivity for that friend, with filePath
        // naming a non-empty saved image.
        RecyclerView friends = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerFriends);
        waitFor(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).findViewById(R.id.ivAvatar).performClick();
        Intent chat = StandIn.nextStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.userId, chat.getStringExtra("userId"));
        assertTrue(new File(chat.getStringExtra("filePath")).length() > 0);

        share(row, R.id.tvDownLoad);
        waitForToast("图片下载成功");

        share(row, R.id.tvShareCode);
        Intent chooser = StandIn.nextStarted(main);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());

        // 举报 offers the complaint reasons ComplaintActivity lists.
        share(row, R.id.tvReport);
        // The report dialog's content view holds the reasons list as its first child. It must hold
        // 11 reasons, and the first must equal ComplaintActivity's first Report text.
        ListView reasons = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(11, reasons.getAdapter().getCount());
        ComplaintActivity complaint = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        ListView complaints = complaint.findViewById(R.id.report_list);
        assertEquals(reasons.getAdapter().getItem(0), ((Report) complaints.getAdapter().getItem(0)).getReportContent());
        reasons.performItemClick(null, 3, 3);
        waitForToast("举报成功");

        // On the video tab, 分享码 copies the link of the shared page's video and 下载 saves it.
        FindVideoPoolFragment feed = videoTab(main);
        // Page 1 of the video tab plays ad2. Its share code copies a link ending in that file's
        // path, and its download writes ad2.mp4 through FileUtil.
        View page = pageView(feed, 1);
        share(page, R.id.tvShareCode);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/ad/file/ad2.mp4"));
        share(page, R.id.tvDownLoad);
        waitFor(() -> new FileUtil().createFile("ad2.mp4").length() > 0);
    }

    @Test
    public void sharingAnAdWithoutImagesSaysThereIsNoImage() {
        // A fourth ad with only a video is published, then reached at position 3 once the
        // countdown is over; sharing its code must toast 保存图片失败.
        publishVideoAd();
        RecyclerView pool = adPool(newUser("13800000306"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        pool.scrollToPosition(3);
        waitFor(() -> pool.findViewHolderForAdapterPosition(3) != null);
        share(pool.findViewHolderForAdapterPosition(3).itemView, R.id.tvShareCode);
        waitForToast("保存图片失败");
    }

    @Test
    public void authorAvatarOpensTheProfile() {
        MainActivity main = newUser("13800000303");
        // The first ad's avatar opens StrangerInfoActivity with the id of ad1's author and the
        // nickname 微聊官方.
        adPool(main).getChildAt(0).findViewById(R.id.ivAvatar).performClick();
        Intent profile = StandIn.nextStarted(main);
        assertEquals(StrangerInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(server.state.ads.ads.get("ad1").userId, profile.getStringExtra("userId"));
        assertEquals("微聊官方", profile.getStringExtra("nickName"));
    }

    @Test
    public void anEmptyOrFailedNextPageKeepsTheAdsShown() {
        MainActivity main = newUser("13800000304");
        RecyclerView ads = adPool(main);
        View pool = pool(main);
        // The pull reaches a next page that is still empty. The check passes only once a second of
        // wall-clock time has gone by, giving that reply time to arrive.
        pullUp(pool);
        long until = System.currentTimeMillis() + 1000; // time for the empty next page to arrive
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(View.GONE, pool.findViewById(R.id.nested_scroll).getVisibility());
        // With the server stopped, the same pull fails with the network toast. nested_scroll stays
        // GONE and the three ads are kept.
        server.stop();
        pullUp(pool);
        waitForToast("网络异常，请检查网络后重试");
        assertEquals(View.GONE, pool.findViewById(R.id.nested_scroll).getVisibility());
        assertEquals(3, ads.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewWhoseTapLoadsAgain() {
        MainActivity main = newUser("13800000305");
        // The server is stopped before either feed loads, so both the ad pool and the video tab
        // (rb_tab_3) must show the failed-load view and retry from it.
        server.stop();
        for (View feed : new View[]{pool(main), tab(main, R.id.rb_tab_3).getView()}) {
            StandIn.assertFailedLoadRetries(feed);
        }
    }

    /**
     * Both calls pull the ad pool's smart_refresh with the same arguments.
     */
    private static void pullUp(View pool) {
        StandIn.pull(pool.findViewById(R.id.smart_refresh), 1000, 600);
    }

    /** Opens the share dialog of the ad and taps one of its items. */
    private static void share(View ad, int item) {
        ShadowToast.reset();
        ad.findViewById(R.id.tvPoolShare).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(item).performClick();
    }

}
