/*
 * Shows the activity_borrow_record layout as a fragment; onActivityCreated does nothing, so only
 * that layout's own content appears.
 */
package com.sk.weichat.ui.iou;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

public class BorrowRecordFragment extends EasyFragment {
    @Override
    protected int inflateLayoutId() {
        return R.layout.activity_borrow_record;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isFirstLaunch) {

    }
}
