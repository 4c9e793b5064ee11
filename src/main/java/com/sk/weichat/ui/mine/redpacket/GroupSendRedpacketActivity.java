/*
 * Hosts two red packet tabs in a ViewPager linked to an XTabLayout, each page a
 * GroupSendRedPacketFragment made with its tab index. onCreate builds the views first, then checks
 * a per-user pay password flag; when it is false it shows a tip, opens ChangePayPasswordActivity
 * and finishes. Tab titles come from the list field, which both the pager adapter and its titles
 * read.
 */
package com.sk.weichat.ui.mine.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupSendRedpacketActivity extends BaseActivity {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<String> list;
    private List<Fragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_send_redpacket);
        initView();
        // The key joins "isPayPasswordSet" with the user id, so each account has its own flag; the
        // default true lets a user with no stored flag through.
        if (!PreferenceUtils.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true)) {
            ToastUtil.showToast(this, R.string.tip_no_pay_password);
            startActivity(new Intent(this, ChangePayPasswordActivity.class));
            finish();
        }
    }

    private void initView(){
        ((TextView)findViewById(R.id.tv_title_center)).setText("红包");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabLayout = (XTabLayout) findViewById(R.id.tab_layout_friend);
        viewPager = (ViewPager) findViewById(R.id.vp_friend);
        list = new ArrayList<>();
        list.add("普通红包");
        list.add("拼手气红包");

        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            GroupSendRedPacketFragment groupSendRedPacketFragment = new GroupSendRedPacketFragment().newInstance(i);
            fragments.add(groupSendRedPacketFragment);
        }
        viewPager.setAdapter(new TabVpAdapter(getSupportFragmentManager(),list));
        tabLayout.setupWithViewPager(viewPager);
    }



    /**
     * getItem runs whenever the pager needs a page, and each call returns a new fragment for that
     * position. The page count follows titles, while getPageTitle reads the activity's list, the
     * same list passed in as titles.
     */
    class TabVpAdapter extends FragmentStatePagerAdapter {
        List<String> titles;
        public TabVpAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return new GroupSendRedPacketFragment().newInstance(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position);
        }

    }
}
