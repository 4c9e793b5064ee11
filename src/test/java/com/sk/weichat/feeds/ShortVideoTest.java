package com.sk.weichat.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.server.StandInServer;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.find.WorldFragment;
import com.sk.weichat.ui.tiktok.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.startServer();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void shortVideoFeedPlaysTheFirstAd() {
        MainActivity main = StandIn.register(server, "13800000101", "secret1", "123456");
        WorldFragment feed = new WorldFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.main_content, feed).commitNow();

        ViewPager pager = (ViewPager) feed.getView().findViewById(R.id.vvp);
        StandIn.waitFor(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 0);
        Tiktok2Adapter.ViewHolder first = (Tiktok2Adapter.ViewHolder) pager.getChildAt(0).getTag();
        assertEquals("@微聊官方", first.tv_name.getText().toString());
        assertEquals("微聊上线啦，看广告领积分，每天都有奖励！", ((TextView) pager.getChildAt(0).findViewById(R.id.tvTitleContent)).getText().toString());
        StandIn.waitFor(() -> first.mPlayerContainer.getChildCount() > 0);
        assertTrue(((VideoView<?>) first.mPlayerContainer.getChildAt(0)).isPlaying());
    }
}
