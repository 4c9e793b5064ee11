/*
 * Fragment that inflates the activity_lend_record layout and does nothing once its activity is
 * created, so it only shows that layout.
 */
package com.sk.weichat.ui.iou;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

public class LendRecordFragment extends EasyFragment {
    @Override
    protected int inflateLayoutId() {
        return R.layout.activity_lend_record;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean fromRestore) {

    }
}
