/*
 * Inflates the layout shown under the fourth tab of TaskCenterActivity's pager; its setup hook is
 * empty, so only that static layout appears.
 */
package com.sk.weichat.ui.task;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

/**
 * @name 历史进度
 */
public class HistoricalMissionFragment extends EasyFragment {

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_historical_mission;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreate) {



    }
}
