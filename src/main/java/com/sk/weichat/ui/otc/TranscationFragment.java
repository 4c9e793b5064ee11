/*
 * Hosts two OtcFragment pages in a ViewPager and keeps a buy/sell RadioGroup in step with it.
 * Checking a button moves the pager to page 0 or 1, and selecting a page checks the matching
 * button, so each control drives the other. Page 0 is built with which 0 and page 1 with which 1.
 */
package com.sk.weichat.ui.otc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

import java.util.ArrayList;
import java.util.List;

public class TranscationFragment extends EasyFragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    private RadioGroup rgOtc;
    private RadioButton rbBuy, rbSell;
    private ViewPager viewPager;
    private MyFragmentAdapter adapter;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean inflateView) {
        initView();

    }

    private void initView() {
        rgOtc = (RadioGroup) findViewById(R.id.rgOtc);
        rbBuy = (RadioButton) findViewById(R.id.rbBuy);
        rbSell = (RadioButton) findViewById(R.id.rbSell);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<Fragment> fragments = new ArrayList<>();
        // Index 0 becomes the buy page and index 1 the sell page.
        for (int i = 0; i < 2; i++) {
            OtcFragment otcFragment = new OtcFragment();
            // The fresh instance only serves to call newInstance; the fragment it returns is the
            // one paged.
            Fragment fragment = otcFragment.newInstance(i);
            fragments.add(fragment);
        }
        rgOtc.setOnCheckedChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        adapter = new MyFragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Keeps both pages created, so switching tabs does not rebuild a page and reload its list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbBuy:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rbSell:
                viewPager.setCurrentItem(1);
                break;

        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case 0:
                rgOtc.check(R.id.rbBuy);
                break;
            // Any page other than 0 checks the sell button.
            default:
                rgOtc.check(R.id.rbSell);
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.activity_otc;
    }

    /**
     * Pages come from the fixed list given to the constructor.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> list;

        public MyFragmentAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        /**
         * Leaves list unset; initView uses only the two-argument constructor.
         */
        public MyFragmentAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
