/*
 * Inflates the layout shown in both tabs of HonorValueActivity; the setup hook is empty and binds
 * no data, so both pages look alike.
 */
package com.sk.weichat.ui.task;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

public class HonorCertifyFragment extends EasyFragment {
    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_honor_certify;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreate) {

    }
}
