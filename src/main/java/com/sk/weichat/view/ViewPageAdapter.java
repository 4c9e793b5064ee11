/*
 * Serves fragments and their tab titles by position from a list and an array that setArrayList
 * sets together. The list is kept by reference, not copied. The titles array needs at least as
 * many entries as there are fragments, because getPageTitle indexes it directly.
 */
package com.sk.weichat.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 带标题的 Fragment 分页适配器，标题给 TabLayout 用
 */
public class ViewPageAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private String[] mTitles;

    public ViewPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setArrayList(ArrayList<Fragment> fragments, String[] titles) {
        mFragments = fragments;
        mTitles = titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
