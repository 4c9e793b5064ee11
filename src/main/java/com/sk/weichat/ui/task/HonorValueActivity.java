/*
 * Hosts the two-tab pager reached from the task center's honour link. onCreate sets the layout
 * first. initView then wires the title bar, finds the tab strip and pager, and hands off to
 * initFragment to fill the pager. Both tabs hold separate HonorCertifyFragment instances, so the
 * pages differ only by their titles.
 */
package com.sk.weichat.ui.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.view.ViewPageAdapter;

import java.util.ArrayList;

public class HonorValueActivity extends BaseActivity {

    private XTabLayout tabHonor;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        setContentView(R.layout.activity_honor_value);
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
        textView.setText("荣耀值");

        tabHonor = (XTabLayout) findViewById(R.id.tabHonor);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initFragment();
    }

    private void initFragment() {
        // Titles and fragments are matched by index, so the loop builds exactly one fragment per
        // title, here two.
        String[] strings = {"已认证", "未认证"};
        fragments = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            HonorCertifyFragment honorCertifyFragment = new HonorCertifyFragment();
            fragments.add(honorCertifyFragment);
        }
        ViewPageAdapter pageAdapter = new ViewPageAdapter(getSupportFragmentManager());
        pageAdapter.setArrayList(fragments, strings);
        viewPager.setAdapter(pageAdapter);
        // The pager gets its adapter first, so the tab strip linked here has pages to build its
        // tabs from.
        tabHonor.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both loaded while switching between them.
        viewPager.setOffscreenPageLimit(2);
    }
}
