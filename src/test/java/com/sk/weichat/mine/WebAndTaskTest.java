/*
 * Walks a registered user from the Mine tab into the task web page and the task centre. The first
 * test checks that the URL the browser loads carries the login token, user id and invite code. It
 * then fetches that same URL over HTTP to see that the page calls the `$App` bridge, and calls the
 * bridge itself to close the browser. The second test opens the task centre, honour and reward
 * screens, comparing tab titles through `tabs` and waiting for list rows with the inherited `page`
 * and `rows`.
 */
package com.sk.weichat.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sk.weichat.mine.MineSteps.mineTab;
import static com.sk.weichat.mine.MineSteps.open;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.bean.User;
import com.sk.weichat.otc.StandInCase;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.mine.BrowserActivity;
import com.sk.weichat.ui.task.HonorValueActivity;
import com.sk.weichat.ui.task.MyTaskFragment;
import com.sk.weichat.ui.task.MyRewardActivity;
import com.sk.weichat.ui.task.TaskCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Mine tab's task page with its JS bridge, and the task centre, honour and reward screens.
 */
public class WebAndTaskTest extends StandInCase {

    @Test
    public void taskPageIsServedHereAndItsBridgeClosesIt() throws IOException {
        MainActivity main = StandIn.register(server, "13800000041", "secret1", "123456");
        // The saved self user supplies the userId and invite values the loaded URL must end with.
        User self = new CoreManager(RuntimeEnvironment.getApplication()).getSelf();
        BrowserActivity browser = open(main, mineTab(main).findViewById(R.id.ivTask), BrowserActivity.class);

        WebView web = browser.findViewById(R.id.webview);
        // The Robolectric shadow records the last `loadUrl` argument, so the URL can be checked
        // without rendering the page.
        String url = shadowOf(web).getLastLoadedUrl();
        // The token value itself isn't compared; only the `TASK_WEB?token=` prefix and the
        // `&userId=…&invite=…` suffix are fixed.
        assertTrue(url, url.startsWith(new AppConfig().TASK_WEB + "?token="));
        assertTrue(url, url.endsWith("&userId=" + self.getUserId() + "&invite=" + self.getInviteCode()));
        // A real OkHttp request to the same URL; try-with-resources closes the response body after
        // the checks.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("$App.onItemClick("));
        }
        ((BrowserActivity.AndroidJavaScriptEnd) shadowOf(web).getJavascriptInterface("$App")).onItemClick("{}");
        // The bridge's `onItemClick("{}")` must finish the browser activity.
        assertTrue(browser.isFinishing());
    }

    /**
     * Joins each child's text with single spaces and trims the trailing one, so children "A" and
     * "B" give "A B"; any child that is not a TextView throws ClassCastException.
     */
    private static String tabs(ViewGroup tabLayout) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            titles.append(((TextView) tabLayout.getChildAt(i)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void taskCentreHonourAndRewardScreens() {
        MainActivity main = StandIn.register(server, "13800000042", "secret1", "123456");
        TaskCenterActivity tasks = open(main, mineTab(main).findViewById(R.id.tvTaskCenter), TaskCenterActivity.class);
        assertEquals("我的任务 今日进度 任务符文 历史进度", tabs(tasks.findViewById(R.id.tabTask)));
        // -1 takes the first MyTaskFragment whatever its "which" argument; after waiting for 9
        // items, `rows` lays the list out at 1080×1920 so child views exist to count.
        assertTrue(rows(page(tasks, MyTaskFragment.class, -1), 9).getChildCount() > 0);

        HonorValueActivity honour = open(tasks, tasks.findViewById(R.id.tvHonor), HonorValueActivity.class);
        // The title text is found through the window's decor view.
        assertEquals("荣耀值", text(honour.getWindow().getDecorView(), R.id.tv_title_center));
        assertEquals("已认证 未认证", tabs(honour.findViewById(R.id.tabHonor)));

        MyRewardActivity reward = open(tasks, tasks.findViewById(R.id.tvReward), MyRewardActivity.class);
        assertEquals("礼物", text(reward.getWindow().getDecorView(), R.id.tv_title_center));
        // The title bar's left icon must finish the reward screen.
        reward.findViewById(R.id.iv_title_left).performClick();
        assertTrue(reward.isFinishing());
    }
}
