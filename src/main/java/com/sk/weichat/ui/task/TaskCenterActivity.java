/*
 * Entry screen for tasks. It has a title bar whose back icon closes it, two header links to the
 * honour-value and reward screens, and a four-tab pager. onCreate sets the layout before initView,
 * which looks views up in it and finishes by calling initFragment to build the pager. Each link
 * starts a new activity on top without closing this one.
 */
package com.sk.weichat.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.view.ViewPageAdapter;

import java.util.ArrayList;

/**
 * @name 任务中心
 */
public class TaskCenterActivity extends BaseActivity {

    private XTabLayout tabTask;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        setContentView(R.layout.activity_task_center);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_title_center);
        textView.setText("任务中心");
        findViewById(R.id.tvHonor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TaskCenterActivity.this, HonorValueActivity.class));
            }
        });
        findViewById(R.id.tvReward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TaskCenterActivity.this, MyRewardActivity.class));
            }
        });
        tabTask = (XTabLayout) findViewById(R.id.tabTask);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initFragment();
    }

    private void initFragment() {
        // Titles pair with fragments by position, so this order must match the order in which the
        // fragments are added below, e.g. title index 1 labels TodayProgressFragment.
        String[] strings = {"我的任务", "今日进度", "任务符文", "历史进度"};
        fragmentList = new ArrayList<>();
        Fragment fragment1 = new MyTaskFragment();
        Fragment fragment2 = new TodayProgressFragment();
        Fragment fragment3 = new MissionRuneFragment();
        Fragment fragment4 = new HistoricalMissionFragment();
        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        fragmentList.add(fragment4);
        FragmentManager fragmentManager = getSupportFragmentManager();
        ViewPageAdapter viewPageAdapter = new ViewPageAdapter(fragmentManager);
        // The adapter receives both lists together and pairs each fragment with the title at the
        // same index.
        viewPageAdapter.setArrayList(fragmentList, strings);
        viewPager.setAdapter(viewPageAdapter);
        // Linking happens after setAdapter so the tab strip can build its four tabs from the
        // pager's adapter.
        tabTask.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // From any page the other three lie within three positions, so a limit of 4 keeps all four
        // pages loaded when switching tabs.
        viewPager.setOffscreenPageLimit(4);
    }
}
