/*
 * Top-level discover screen that pairs a two-tab RadioGroup with a ViewPager of two child
 * fragments. initView builds the pages, sets the first tab, and only then registers this fragment
 * as listener for both widgets. After that, checking a tab moves the pager and swiping the pager
 * checks the matching tab. The loop stops there, because re-selecting the current page or
 * re-checking the checked button raises no new callback.
 */
package com.sk.weichat.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 进入发现一级页面
 *
 */

public class DevelopmentFragment extends EasyFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private RadioGroup radioGroup;//选项卡切换
    private ViewPager viewPager;
    private MyFragmentAdapter adapter;
    /**
     * Index in this list is the page index that onCheckedChanged and onPageSelected map to tabs: 0
     * is DiscoverFragment, 1 is WorldFragment.
     */
    private List<Fragment> list;//用于存入子Fragment，Fragment中又有Fragment

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_development;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isSupportHidden) {
        initView();
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.rgFind);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        //选项列表
        list = new ArrayList<Fragment>();

        DiscoverFragment fragment = new DiscoverFragment();
        WorldFragment tuiJianFragment = new WorldFragment();
        list.add(fragment);
        list.add(tuiJianFragment);

        // The child fragment manager is used because these pages are nested inside this fragment.
        adapter = new MyFragmentAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both pages alive whichever one is shown.
        viewPager.setOffscreenPageLimit(2);//当前页面左右两边各保留两个预加载的界面
        viewPager.setCurrentItem(0);//设置起始选项卡
        // The tab is checked before the listeners are attached, so this initial state fires no
        // callback.
        radioGroup.check(R.id.rbFocus);//设置关注选中项

        radioGroup.setOnCheckedChangeListener(this);//设置选项改变事件
        viewPager.addOnPageChangeListener(this);//设置页面改变事件

    }

    //ViewPager 嵌套Fragment 外边层
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> list;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        //得到当前Fragment
        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from the list rather than creating a new fragment per
            // call.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }


    //radioButton点击事件
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Tab ids not listed here leave the pager unchanged.
        switch (checkedId) {
            case R.id.rbFocus:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rbTuiJian:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    //左右滑动页面变化事件
    @Override
    public void onPageSelected(int startPage) {
        // Page indexes beyond 1 leave the tab selection as it was.
        switch (startPage) {
            case 0:
                radioGroup.check(R.id.rbFocus);
                break;
            case 1:
                radioGroup.check(R.id.rbTuiJian);
                break;
            default:
                break;
        }

    }

    /**
     * Empty bodies that only satisfy the listener interface; only page selection matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
