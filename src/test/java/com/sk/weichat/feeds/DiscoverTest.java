/*
 * Tests of the discover tab, where a RadioGroup and a ViewPager stay in step. Tapping a tab moves
 * the pager, and moving the pager checks the matching tab. The recommended page is a WorldFragment
 * whose first short video must play once its player is attached, and removing that fragment must
 * stop the player.
 */
package com.sk.weichat.feeds;

import static com.sk.weichat.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sk.weichat.R;
import com.sk.weichat.StandIn;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.find.WorldFragment;
import com.sk.weichat.ui.tiktok.VideoView;

import org.junit.Test;

/** The discover tab: B24 its two pages in step with their tabs, B21 the short-video page. */
public class DiscoverTest extends FeedsCase {
    @Test
    public void tabsFollowThePagesAndTheShortVideosPlay() {
        MainActivity main = newUser("13800000401");
        Fragment discover = tab(main, R.id.rb_tab_2);
        RadioGroup tabs = discover.getView().findViewById(R.id.rgFind);
        ViewPager pages = discover.getView().findViewById(R.id.viewPager);
        // The discover tab opens on its first page, with rbFocus checked.
        assertEquals(R.id.rbFocus, tabs.getCheckedRadioButtonId());

        discover.getView().findViewById(R.id.rbTuiJian).performClick();
        assertEquals(1, pages.getCurrentItem());
        WorldFragment videos = null;
        // The last WorldFragment among the child fragments is kept; if there is none, videos stays
        // null and the next line throws.
        for (Fragment page : discover.getChildFragmentManager().getFragments()) {
            if (page instanceof WorldFragment) {
                videos = (WorldFragment) page;
            }
        }
        ViewPager feed = videos.getView().findViewById(R.id.vvp);
        // The wait ends when the feed pager has three pages and the first page's container holds
        // its player. newUser gives every video 15 s of media, so the player has something to
        // play.
        waitFor(() -> feed.getChildCount() == 3 && ((Tiktok2Adapter.ViewHolder) feed.getChildAt(0).getTag()).mPlayerContainer.getChildCount() > 0);
        Tiktok2Adapter.ViewHolder first = (Tiktok2Adapter.ViewHolder) feed.getChildAt(0).getTag();
        assertEquals("@微聊官方", first.tv_name.getText().toString());
        assertTrue(((VideoView<?>) first.mPlayerContainer.getChildAt(0)).isPlaying());

        // Moving the pager back to page 0 checks rbFocus again.
        pages.setCurrentItem(0);
        assertEquals(R.id.rbFocus, tabs.getCheckedRadioButtonId());
        // the player stops with its page
        VideoView<?> player = (VideoView<?>) first.mPlayerContainer.getChildAt(0);
        // The player is kept before the removal, because commitNow removes the fragment at once,
        // before the check on isPlaying runs.
        discover.getChildFragmentManager().beginTransaction().remove(videos).commitNow();
        assertFalse(player.isPlaying());
    }
}
