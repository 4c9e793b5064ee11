/*
 * Registers one user per test, opens the Mine tab, and checks both what the tab shows and the
 * screens its entries start. Test data is read from the server's state and from the user
 * CoreManager caches after registration. Most screens are opened through MineSteps.open, which
 * first idles a second past the double-tap guard and then builds the started activity from its
 * intent. Several tests stop the server to check the error and retry paths.
 */
package com.sk.weichat.mine;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static com.sk.weichat.mine.MineSteps.image;
import static com.sk.weichat.mine.MineSteps.mineTab;
import static com.sk.weichat.mine.MineSteps.open;
import static com.sk.weichat.mine.MineSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.bean.User;
import com.sk.weichat.otc.StandInCase;
import com.sk.weichat.publish.Clips;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.circle.range.SendShuoshuoActivity;
import com.sk.weichat.ui.mine.AboutActivity;
import com.sk.weichat.ui.mine.AccountSecurityActivity;
import com.sk.weichat.ui.mine.BasicInfoEditActivity;
import com.sk.weichat.ui.mine.MineMessageActivity;
import com.sk.weichat.ui.mine.MyInviteActivity;
import com.sk.weichat.ui.mine.MyLikeFragment;
import com.sk.weichat.ui.mine.MyVipActivity;
import com.sk.weichat.ui.mine.PersonPoolFragment;
import com.sk.weichat.ui.mine.PersonShuoshuoFragment;
import com.sk.weichat.ui.mine.SettingsActivity;
import com.sk.weichat.ui.mine.SuggestActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * A new user's Mine tab: the profile summary, and the VIP, invite, account security, about and
 * profile screens it opens; changing the nickname.
 */
public class MineTabTest extends StandInCase {
    private MainActivity main;
    private View tab;
    private User self;

    /**
     * Each test starts from a fresh account whose pay password is 123456 and the tab is reopened,
     * so no test depends on another's state.
     */
    @Before
    public void registerOnTheMineTab() {
        main = StandIn.register(server, "13800000031", "secret1", "123456");
        tab = mineTab(main);
        // The self user is read from a new CoreManager after registration, so it reflects what the
        // app stored at login.
        self = new CoreManager(RuntimeEnvironment.getApplication()).getSelf();
    }

    @Test
    public void summaryOfANewUser() {
        // The fans count and the VIP badge arrive from the server, so both are waited for before
        // the rest of the summary is checked.
        waitFor(() -> "0".equals(text(tab, R.id.fans_main_mine)) && image(tab, R.id.ivVip) != 0);
        assertEquals("13800000031", text(tab, R.id.phone_main_mine));
        assertEquals("未认证", text(tab, R.id.tvVertify));
        assertEquals("0", text(tab, R.id.gz_main_mine));
        assertEquals("0", text(tab, R.id.tvPraiseNum));
        assertEquals(R.drawable.pic_normal_user, image(tab, R.id.ivVip));
    }

    /** Taps a Mine tab entry; returns the screen it starts. */
    private Intent started(int entry) {
        // MineSteps.tap idles a second first, so consecutive calls to started are not swallowed as
        // repeated taps.
        tap(tab.findViewById(entry));
        return nextStarted(main);
    }

    private static String screen(Intent intent) {
        // The short class name is relative to the package and starts with a dot, for example
        // .ui.mine.BrowserActivity.
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void entriesOpenTheirScreens() {
        Intent qr = started(R.id.code_image);
        assertEquals(".ui.other.QRcodeActivity", screen(qr));
        assertEquals(self.getUserId(), qr.getStringExtra("userid"));
        // Following and fans open the same screen and are told apart by the TAG extra.
        assertEquals("FOCUS", started(R.id.love_ll).getStringExtra("TAG"));
        assertEquals("FANS", started(R.id.fans_ll).getStringExtra("TAG"));
        Intent task = started(R.id.ivTask);
        assertEquals(".ui.mine.BrowserActivity", screen(task));
        assertEquals("TASK", task.getStringExtra("TAG"));
        // Both wallet entries pass a coinName extra: note for collecting money, USDT for
        // recharging.
        assertEquals("note", started(R.id.tvCollectMoney).getStringExtra("coinName"));
        assertEquals("USDT", started(R.id.tvRecharge).getStringExtra("coinName"));
        assertEquals(".ui.wallet.WalletActivity", screen(started(R.id.wallet_main_mine)));
        assertEquals(".ui.main.CardPackageActivity", screen(started(R.id.tv_rezhengquan)));
    }

    @Test
    public void complaintReasonIsReported() {
        SuggestActivity suggest = open(main, tab.findViewById(R.id.llReport), SuggestActivity.class);
        ((ListView) suggest.findViewById(R.id.report_list)).performItemClick(null, 3, 3);
        waitForToast("举报成功");
        // A successful report also closes the screen.
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void vipLevel() {
        MyVipActivity vip = open(main, tab.findViewById(R.id.ivVip), MyVipActivity.class);
        View screen = vip.getWindow().getDecorView();
        waitFor(() -> "普通用户".equals(text(screen, R.id.tvLevelName)));
        assertEquals(R.drawable.pic_normal_user, image(screen, R.id.ivLevelName));
        // The VIP screen lists five levels.
        assertEquals(5, ((RecyclerView) vip.findViewById(R.id.recyclerLevel)).getAdapter().getItemCount());
    }

    @Test
    public void vipLevelOfAnEndedSession() {
        // Ends the session through the USER_LOGOUT endpoint with the current token, before the VIP
        // screen is built.
        Clips.call(new AppConfig().USER_LOGOUT, new CoreManager(main).getSelfStatus().accessToken);
        MyVipActivity vip = Robolectric.buildActivity(MyVipActivity.class).setup().get();
        StandIn.settle();
        assertEquals("", text(vip.getWindow().getDecorView(), R.id.tvLevelName));
        // With the session ended, the level name stays empty and no levels are listed.
        assertEquals(0, ((RecyclerView) vip.findViewById(R.id.recyclerLevel)).getAdapter().getItemCount());
    }

    @Test
    public void inviteCodeAndQr() {
        MyInviteActivity invite = open(main, tab.findViewById(R.id.llInvite), MyInviteActivity.class);
        // The invite code cached at registration matches the one the server assigned.
        assertEquals(server.state.accounts.get("8613800000031").inviteCode, self.getInviteCode());
        assertEquals(self.getInviteCode(), text(invite.getWindow().getDecorView(), R.id.tvCode));
        // The QR code is drawn asynchronously, so its drawable is polled for.
        waitFor(() -> ((ImageView) invite.findViewById(R.id.ivQrCode)).getDrawable() != null);
        invite.findViewById(R.id.tvCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the invite code itself on the clipboard.
        assertEquals(self.getInviteCode(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void commissionsThatFailToLoadSayWhy() {
        server.stop();
        MyInviteActivity invite = open(main, tab.findViewById(R.id.llInvite), MyInviteActivity.class);
        waitForToast("网络异常，请检查网络后重试");
        // Nothing is asserted after this call, so the check is that pulling up after a failed load
        // does not throw.
        StandIn.pullUp(invite.findViewById(R.id.smart_refresh));
    }

    @Test
    public void accountSecurityAndAbout() {
        Activity security = open(main, tab.findViewById(R.id.llSecurity), AccountSecurityActivity.class);
        assertEquals("13800000031", text(security.getWindow().getDecorView(), R.id.tvPhone));
        tap(security.findViewById(R.id.switchGoogle));
        assertEquals(".ui.mine.BindGoogleActivity", screen(nextStarted(security)));

        SettingsActivity settings = open(main, tab.findViewById(R.id.iv_title_right), SettingsActivity.class);
        AboutActivity about = open(settings, settings.findViewById(R.id.tvAbout), AboutActivity.class);
        // The About screen is reached through Settings, using the settings activity as the one
        // whose started intent is read.
        assertEquals("微聊", text(about.getWindow().getDecorView(), R.id.company_tv));
        assertEquals("微聊 1.0", text(about.getWindow().getDecorView(), R.id.version_tv));
        assertEquals(View.VISIBLE, about.findViewById(R.id.company_tv).getVisibility());
    }

    @Test
    public void myProfilePageWithMyPostsAndLikedAds() {
        SendShuoshuoActivity send = Robolectric.buildActivity(SendShuoshuoActivity.class).setup().get();
        type(send, R.id.etContent, "今天天气不错");
        click(send, R.id.tvRelease);
        waitForToast("发布成功");
        Map<String, String> params = new HashMap<>();
        params.put("access_token", new CoreManager(main).getSelfStatus().accessToken);
        params.put("messageId", "ad2");
        params.put("type", "0");
        // A one-element array lets the anonymous callback record its result. A failure leaves it
        // false, so the wait below fails.
        boolean[] praised = {false};
        // Praises ad2 through the HTTP API with the user's token, so the liked-ads page has
        // something to list.
        HttpUtils.get().url(new CoreManager(main).getConfig().AD_PRAISE).params(params).build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        praised[0] = result.getResultCode() == 1;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
        waitFor(() -> praised[0]);

        MineMessageActivity profile = open(main, tab.findViewById(R.id.head_area), MineMessageActivity.class);
        View screen = profile.getWindow().getDecorView();
        // The uid line and the fans count both load from the server, so both are waited for.
        waitFor(() -> text(screen, R.id.tvUid).equals("账号:" + self.getUserId()) && "0".equals(text(screen, R.id.tvFans)));
        assertEquals("13800000031", text(screen, R.id.phone_main_mine));
        assertEquals("0", text(screen, R.id.tvFocus));
        // The post published above appears as the first row of the posts page.
        assertEquals("今天天气不错", text(rows(page(profile, PersonShuoshuoFragment.class, -1), 1), android.R.id.text1));
        rows(page(profile, MyLikeFragment.class, -1), 1);
        Fragment ads = page(profile, PersonPoolFragment.class, -1);
        waitFor(() -> ads.getView().findViewById(R.id.nested_scroll) != null);
        // The user has published no ads, so the ads page shows its empty view.
        assertEquals(View.VISIBLE, ads.getView().findViewById(R.id.nested_scroll).getVisibility());

        // a quick double tap on the ad likes opens two dialogs: each OK closes its own
        profile.findViewById(R.id.advertisement_ll).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        // The second tap comes before the first dialog is closed, so two dialogs are open at once.
        profile.findViewById(R.id.advertisement_ll).performClick();
        first.findViewById(R.id.tvSure).performClick();
        assertFalse(first.isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSure).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myProfilePagesWithoutServerOfferARetry() {
        server.stop();
        MineMessageActivity profile = open(main, tab.findViewById(R.id.head_area), MineMessageActivity.class);
        // Each list page on the profile shows an error view that loads again.
        StandIn.assertFailedLoadRetries(page(profile, MyLikeFragment.class, -1).getView());
        StandIn.assertFailedLoadRetries(page(profile, PersonPoolFragment.class, -1).getView());
    }

    @Test
    public void changeNickname() {
        MineMessageActivity profile = open(main, tab.findViewById(R.id.head_area), MineMessageActivity.class);
        BasicInfoEditActivity edit = open(profile, profile.findViewById(R.id.tvEditInfo), BasicInfoEditActivity.class);
        // A nickname of a single space is refused with a toast, just like an empty one.
        type(edit, R.id.etNickName, " ");
        click(edit, R.id.tvSave);
        waitForToast("昵称不能为空");
        type(edit, R.id.etNickName, "小明");
        click(edit, R.id.tvSave);
        // A successful save closes the edit screen.
        waitFor(edit::isFinishing);
        assertEquals("小明", server.state.accounts.get("8613800000031").nickName);
        // A new MainActivity picks up the changed nickname, which the phone_main_mine field shows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("小明", text(mineTab(main), R.id.phone_main_mine));
    }

    @Test
    public void myProfilePageAfterLoggingOut() {
        new CoreManager(main).logout();
        MineMessageActivity profile = Robolectric.buildActivity(MineMessageActivity.class).setup().get();
        // After logout the profile screen does not inflate the view that holds the fans count.
        assertNull(profile.findViewById(R.id.tvFans));
    }
}
