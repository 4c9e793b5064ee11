/*
 * Fragment that inflates one fixed layout and, once the host activity is created, calls an
 * initialization method whose body is empty.
 */
package com.sk.weichat.ui.find;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

public class BlackFragment extends EasyFragment {
    @Override
    protected int inflateLayoutId() {
        return R.layout.layout_zwt_layout;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isSupportHidden) {
        initView();
    }

    private void initView() {
    }
}
