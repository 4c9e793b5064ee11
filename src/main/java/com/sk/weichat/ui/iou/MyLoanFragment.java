/*
 * Same synced pager and radio group as LoanCenterFragment, showing the user's own borrowing and
 * lending pages.
 */
package com.sk.weichat.ui.iou;

import android.support.v4.app.Fragment;

/**
 * 我的借贷：借入记录和借出记录
 */
public class MyLoanFragment extends LoanCenterFragment {

    @Override
    protected Fragment[] getFragments() {
        return new Fragment[]{new IOUMineBorrowFragment(), new IOUMineLoanFragment()};
    }
}
