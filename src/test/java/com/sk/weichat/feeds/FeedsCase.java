package com.sk.weichat.feeds;

import static com.sk.weichat.StandIn.waitFor;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sk.weichat.R;
import com.sk.weichat.ServerCase;
import com.sk.weichat.StandIn;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.find.DevelopmentFragment;
import com.sk.weichat.ui.find.DiscoverFragment;
import com.sk.weichat.ui.find.FindVideoPoolFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * What the feeds tests share: the stand-in server, a new user on the main screen, the feeds its tabs
 * open, their pages and dialogs.
 */
public abstract class FeedsCase extends ServerCase {
    /** Registers a user through the app; every video the player is given plays for 15 s. */
    MainActivity newUser(String phone) {
        // Every player source reports 15000 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        return StandIn.register(server, phone, "secret1", "123456");
    }

    /** A video ad without images, as another client may publish it, by the author of ad1. */
    void publishVideoAd() {
        // Created on the server directly, in the name of ad1's author.
        server.state.ads.create(server.state.account(server.state.ads.ads.get("ad1").userId),
                JSON.parseObject("{text:'新品',videos:[{oUrl:'ad1.mp4',tUrl:'ad1.png'}]}"));
    }

    static Fragment tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // The tab's fragment is found by the string of its tab button's id.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(id));
    }

    /** The video tab, once its first page plays. */
    static FindVideoPoolFragment videoTab(MainActivity main) {
        FindVideoPoolFragment feed = (FindVideoPoolFragment) tab(main, R.id.rb_tab_3);
        // Ready when the pager has at least three pages and the first has a player.
        waitFor(() -> pager(feed) != null && pager(feed).getChildCount() >= 3 && page(feed, 0).mPlayerContainer.getChildCount() > 0);
        return feed;
    }

    static ViewPager pager(FindVideoPoolFragment feed) {
        // The video feed's pager has the id recycler.
        return (ViewPager) feed.getView().findViewById(R.id.recycler);
    }

    /** The page of the video feed showing the ad at position. */
    static Tiktok2Adapter.ViewHolder page(FindVideoPoolFragment feed, int position) {
        return (Tiktok2Adapter.ViewHolder) pageView(feed, position).getTag();
    }

    /**
     * Pager children are not in adapter order, so pages are matched by their holder's mPosition.
     */
    static View pageView(FindVideoPoolFragment feed, int position) {
        for (int i = 0; i < pager(feed).getChildCount(); i++) {
            View page = pager(feed).getChildAt(i);
            if (((Tiktok2Adapter.ViewHolder) page.getTag()).mPosition == position) {
                return page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The view of the ad pool, the discover tab's first page. */
    static View pool(MainActivity main) {
        // The ad pool is the DiscoverFragment among the discover tab's child pages.
        DevelopmentFragment discover = (DevelopmentFragment) tab(main, R.id.rb_tab_2);
        for (Fragment page : discover.getChildFragmentManager().getFragments()) {
            if (page instanceof DiscoverFragment) {
                waitFor(() -> page.getView() != null);
                return page.getView();
            }
        }
        throw new AssertionError("no ad pool");
    }

    /** The ad pool, once its ads are shown. */
    static RecyclerView adPool(MainActivity main) {
        View pool = pool(main);
        // Ready only once the recycler exists and has at least one row.
        waitFor(() -> pool.findViewById(R.id.recycler) != null
                && ((RecyclerView) pool.findViewById(R.id.recycler)).getChildCount() > 0);
        return pool.findViewById(R.id.recycler);
    }

    /** The open dialog that has a view of this id. */
    static Dialog shown(int id) {
        // Dismissed dialogs can stay in this list, so only those still showing count; gives null
        // when none matches.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
