/*
 * Covers publishing from the release menu and where the published ads appear. One test goes the
 * whole way through the screens: release menu, recorder, editing screen and release screen. It
 * then finds the ad in the feed and in My Ads and compares the served cover byte for byte with the
 * local one. The others publish through Clips.publish and check several things: another user's ads
 * on their profile, paging and a failed refresh of the ad grid, and the exposure progress list
 * reached through the task center. They also check text posts with the unopened loan entry, and a
 * cancelled pick. Each test registers its own user.
 */
package com.sk.weichat.publish;

import static com.sk.weichat.StandIn.click;
import static com.sk.weichat.StandIn.nextStarted;
import static com.sk.weichat.StandIn.type;
import static com.sk.weichat.StandIn.waitFor;
import static com.sk.weichat.StandIn.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.mine.MineSteps;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.TaskprogressActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.circle.range.SendShuoshuoActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.find.WorldFragment;
import com.sk.weichat.ui.mine.MineMessageActivity;
import com.sk.weichat.ui.mine.MyAdActivity;
import com.sk.weichat.ui.task.TaskCenterActivity;
import com.sk.weichat.ui.tool.MultiImagePreviewActivity;
import com.sk.weichat.ui.trill.ReleasexActivity;
import com.sk.weichat.ui.xrce.PreviewxActivity;
import com.sk.weichat.video.VideoRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import okio.Okio;

public class PublishTest extends ServerCase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void adFromTheReleaseMenuShowsInTheFeedAndInMyAds() throws Exception {
        MainActivity main = StandIn.register(server, "13900000011", "secret1", "123456");
        click(main, R.id.main_release);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvReleaseAd).performClick();
        Intent record = nextStarted(main);
        // Choosing an ad opens the recorder with operation_type 2.
        assertEquals(2, record.getIntExtra("operation_type", 0));
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record).setup().get();
        PreviewxActivity preview = Clips.pick(recorder, Clips.make(folder.getRoot()));
        // The editing screen's copy of the clip, whose path later names the cover file.
        String picked = preview.getIntent().getStringExtra("file_path");
        // the device's decoder gives the first frame for the cover
        ShadowMediaMetadataRetriever.addFrame(picked, 0, Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));

        click(preview, R.id.ll_next);
        ReleasexActivity release = Robolectric.buildActivity(ReleasexActivity.class, nextStarted(preview)).setup().get();
        click(release, R.id.tv_release);
        // Releasing with empty text is refused with a toast.
        assertEquals("请输入广告内容", ShadowToast.getTextOfLatestToast());
        type(release, R.id.et_content, "新店开业，全场八折");
        click(release, R.id.tv_release);
        waitForToast("发布成功");
        assertTrue(release.isFinishing());
        // Success closes both the release and the editing screen.
        assertTrue(preview.isFinishing());

        // Every media source reports a duration of 1000 and no preparation delay, so the feed's
        // player can prepare the ad's video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        WorldFragment feed = new WorldFragment();
        // The feed fragment is added straight into the main screen's content area.
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, feed).commitNow();
        ViewPager pager = (ViewPager) feed.getView().findViewById(R.id.vvp);
        // The feed must reach four pages, the new ad on the one at index 3. pageText gives an
        // empty string until that page exists, so the wait keeps polling.
        waitFor(() -> pager.getAdapter().getCount() == 4);
        pager.setCurrentItem(3);
        waitFor(() -> pageText(pager, 3).equals("新店开业，全场八折"));

        MineMessageActivity profile = MineSteps.open(main, MineSteps.mineTab(main).findViewById(R.id.head_area), MineMessageActivity.class);
        MyAdActivity myAds = MineSteps.open(profile, profile.findViewById(R.id.tvMyAd), MyAdActivity.class);
        waitFor(() -> myAds.findViewById(R.id.recycler) != null);
        RecyclerView grid = myAds.findViewById(R.id.recycler);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent images = shadowOf(myAds).getNextStartedActivity();
        assertEquals(MultiImagePreviewActivity.class.getName(), images.getComponent().getClassName());
        ArrayList<String> urls = images.getStringArrayListExtra("images");
        assertEquals(1, urls.size());
        // The cover sits beside the picked file with its extension swapped for .jpg, and the
        // served image must match it byte for byte.
        File cover = new File(picked.substring(0, picked.lastIndexOf('.')) + ".jpg");
        try (InputStream served = new URL(urls.get(0)).openStream()) {
            assertArrayEquals(Okio.buffer(Okio.source(cover)).readByteArray(), Okio.buffer(Okio.source(served)).readByteArray());
        }
    }

    @Test
    public void adsOnAnotherUsersProfileAreTheirs() throws Exception {
        String other = new CoreManager(StandIn.register(server, "13900000014", "secret1", "123456")).getSelf().getUserId();
        // Separate folders keep the two clips from overwriting each other.
        Clips.publish(Clips.make(folder.newFolder()), "他的广告");
        MainActivity main = StandIn.register(server, "13900000015", "secret1", "123456");
        Clips.publish(Clips.make(folder.newFolder()), "我的广告");
        String token = new CoreManager(main).getSelfStatus().accessToken;
        // Asks for the other user's ads with userId; the first image URL of their first ad is the
        // expected one.
        String theirImage = JSON.parseArray(Clips.call(new AppConfig().MY_AD_LIST, token, "userId", other))
                .getJSONObject(0).getJSONObject("body").getJSONArray("images").getJSONObject(0).getString("oUrl");

        Intent intent = new Intent(main, PersonMessageActivity.class).putExtra("userId", other).putExtra("isAttention", 0);
        PersonMessageActivity profile = Robolectric.buildActivity(PersonMessageActivity.class, intent).setup().get();
        click(profile, R.id.advertisement_ll);
        MyAdActivity ads = Robolectric.buildActivity(MyAdActivity.class, nextStarted(profile)).setup().visible().get();
        waitFor(() -> ads.findViewById(R.id.recycler) != null);
        RecyclerView grid = ads.findViewById(R.id.recycler);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.ivImage).performClick();
        // The grid on their profile must show their ad, not the viewer's.
        assertEquals(theirImage, shadowOf(ads).getNextStartedActivity().getStringArrayListExtra("images").get(0));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void tenAdsEndWithoutAnEmptyNoticeAndAFailedRefreshOffersARetry() throws Exception {
        StandIn.register(server, "13900000016", "secret1", "123456");
        File clip = Clips.make(folder.getRoot());
        for (int i = 1; i <= 10; i++) {
            ShadowToast.reset();
            // Clears earlier toasts before each publish waits for its success toast.
            Clips.publish(clip, "广告" + i);
        }
        MyAdActivity ads = Robolectric.buildActivity(MyAdActivity.class).setup().visible().get();
        waitFor(() -> ads.findViewById(R.id.recycler) != null);
        RecyclerView grid = ads.findViewById(R.id.recycler);
        // All ten tiles are laid out and the grid cannot scroll further down.
        waitFor(() -> grid.getChildCount() == 10 && !grid.canScrollVertically(1));
        // A load-more drag at the end gets an empty page, which must leave nested_scroll hidden.
        StandIn.pull(ads.findViewById(R.id.smart_refresh), 1500, 800);
        StandIn.settle();
        assertEquals(View.GONE, ads.findViewById(R.id.nested_scroll).getVisibility());

        server.stop();
        // With the server down, a refresh drag fails; a retry must be offered and the ten tiles
        // stay.
        StandIn.pull(ads.findViewById(R.id.smart_refresh), 300, 1000);
        StandIn.assertFailedLoadRetries(ads.getWindow().getDecorView());
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    /** Mine tab → 任务中心 → the ring of 今日进度 → the exposure progress of my ads. */
    private static TaskprogressActivity progress(MainActivity main) {
        // The task center entry appears only after the tab has loaded, hence the wait.
        click(main, R.id.rb_tab_4);
        waitFor(() -> main.findViewById(R.id.tvTaskCenter) != null);
        click(main, R.id.tvTaskCenter);
        TaskCenterActivity tasks = Robolectric.buildActivity(TaskCenterActivity.class, nextStarted(main)).setup().visible().get();
        ((ViewGroup) tasks.findViewById(R.id.tabTask)).getChildAt(1).performClick();
        click(tasks, R.id.circleProgress);
        return Robolectric.buildActivity(TaskprogressActivity.class, nextStarted(tasks)).setup().visible().get();
    }

    @Test
    public void exposureProgressOfMyAds() throws Exception {
        MainActivity main = StandIn.register(server, "13900000012", "secret1", "123456");
        TaskprogressActivity empty = progress(main);
        // With no ads, the progress screen shows its empty-text view.
        waitFor(() -> empty.findViewById(R.id.text_null_context).getVisibility() == View.VISIBLE);

        Clips.publish(Clips.make(folder.getRoot()), "周末咖啡买一送一");
        String token = new CoreManager(main).getSelfStatus().accessToken;
        AppConfig config = new AppConfig();
        String messageId = JSON.parseArray(Clips.call(config.MY_AD_LIST, token)).getJSONObject(0).getString("messageId");
        // one showing of the ad in the feed, reported as the feed reports it
        Clips.call(config.VIEW_AD_COUNT, token, "messageId", messageId);

        TaskprogressActivity progress = progress(main);
        RecyclerView list = progress.findViewById(R.id.recy_task);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("周末咖啡买一送一", ((TextView) row.findViewById(R.id.task_name_tv)).getText().toString());
        // A row shows the ad text, the total of 1000 exposures and the count so far; the bar's max
        // and progress carry the same two numbers.
        assertEquals("总曝光次数1000", ((TextView) row.findViewById(R.id.des_tv)).getText().toString());
        assertEquals("已曝光1次", ((TextView) row.findViewById(R.id.task_size)).getText().toString());
        ProgressBar bar = row.findViewById(R.id.progressbar_pingjun);
        assertEquals(1000, bar.getMax());
        assertEquals(1, bar.getProgress());
        StandIn.assertRowsHoldTheirTexts(list);
    }

    @Test
    public void failedLoadMoreOfTheProgressSaysSo() throws Exception {
        MainActivity main = StandIn.register(server, "13900000016", "secret1", "123456");
        File clip = Clips.make(folder.getRoot());
        // Ten ads fill the first page of the progress list.
        for (int i = 0; i < 10; i++) {
            Clips.publish(clip, "广告" + i);
        }
        TaskprogressActivity progress = progress(main);
        RecyclerView list = progress.findViewById(R.id.recy_task);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        server.stop();
        // The pull-up goes to the list's parent; with the server stopped, loading more must toast
        // the network error.
        StandIn.pullUp((View) list.getParent());
        waitForToast("网络异常，请检查网络后重试");
    }

    @Test
    public void postFromTheReleaseMenu() {
        MainActivity main = StandIn.register(server, "13900000013", "secret1", "123456");
        click(main, R.id.main_release);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvReleaseDynamic).performClick();
        Intent dynamic = nextStarted(main);
        assertEquals("dynamic", dynamic.getStringExtra("comeFrom"));
        SendShuoshuoActivity post = Robolectric.buildActivity(SendShuoshuoActivity.class, dynamic).setup().get();
        click(post, R.id.tvRelease);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(post, R.id.etContent, "今天天气不错");
        click(post, R.id.tvRelease);
        waitForToast("发布成功");
        assertTrue(post.isFinishing());
        // The server's first stored post must carry the typed text and this user's id.
        JSONObject stored = server.state.posts.get(0);
        assertEquals("今天天气不错", stored.getString("text"));
        assertEquals(server.state.accounts.get("8613900000013").userId, stored.getString("userId"));

        click(main, R.id.main_release);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.tvReleaseLoan).performClick();
        // The loan entry only toasts that it is not open yet, and it closes the menu.
        assertEquals("暂未开放!", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());
    }

    @Test
    public void nothingPickedStaysOnTheRecorder() {
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        click(recorder, R.id.tv_pick);
        Intent picker = shadowOf(recorder).getNextStartedActivityForResult().intent;
        // A cancel with no data must toast and keep the recorder open.
        shadowOf(recorder).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
    }

    /** The text on the feed's page at the position. */
    private static String pageText(ViewPager pager, int position) {
        // The pager holds only the pages it has created, each tagged with its view holder and
        // adapter position. A position not yet created gives an empty string.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((Tiktok2Adapter.ViewHolder) page.getTag()).mPosition == position) {
                return ((TextView) page.findViewById(R.id.tvTitleContent)).getText().toString();
            }
        }
        return "";
    }
}
