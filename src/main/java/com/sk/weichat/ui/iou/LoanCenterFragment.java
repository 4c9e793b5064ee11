/*
 * Two-page screen where a ViewPager and a RadioGroup stay in sync: swiping checks the matching
 * radio button, and checking a button moves the pager. Pages come from getFragments, which
 * subclasses override to supply their own pages.
 */
package com.sk.weichat.ui.iou;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

/**
 * 借贷大厅：借入、借出两页，由单选组和滑动切换
 */
public class LoanCenterFragment extends EasyFragment implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rgLoan;
    private ViewPager viewPager;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_loan_center;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        rgLoan = findViewById(R.id.rgLoan);
        viewPager = findViewById(R.id.viewPager);
        // Fetched once and captured by the adapter. The page count comes from the array length,
        // while the radio mapping assumes exactly two pages.
        final Fragment[] fragments = getFragments();
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return fragments[i];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // With a limit of 2, neither page of the pair is destroyed while the other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Checking the button fires onCheckedChanged, which asks for the page already
                // shown, so no further page change follows.
                rgLoan.check(i == 0 ? R.id.rbBorrow : R.id.rbLend);
            }
        });
        rgLoan.setOnCheckedChangeListener(this);
    }

    /**
     * 借入页看别人的借出，借出页看别人的借入
     */
    protected Fragment[] getFragments() {
        return new Fragment[]{new BorrowFragment().newInstance(0), new BorrowFragment().newInstance(1)};
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rbBorrow, including -1 when the group is cleared, selects page 1.
        viewPager.setCurrentItem(checkedId == R.id.rbBorrow ? 0 : 1);
    }
}
