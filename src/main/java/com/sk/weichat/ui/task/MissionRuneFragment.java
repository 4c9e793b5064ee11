/*
 * Inflates the layout for the third tab of TaskCenterActivity's pager; the empty setup hook leaves
 * it showing only that static layout.
 */
package com.sk.weichat.ui.task;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

/**
 * @name 任务符文
 */
public class MissionRuneFragment extends EasyFragment {
    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_mission_rune;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreate) {

    }
}
