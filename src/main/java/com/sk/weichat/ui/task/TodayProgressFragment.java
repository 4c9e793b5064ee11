/*
 * Shows the today-progress layout and turns its circular progress view into a link: tapping it
 * starts TaskprogressActivity from the hosting activity.
 */
package com.sk.weichat.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sk.weichat.R;
import com.sk.weichat.ui.TaskprogressActivity;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.view.CircleProgress;

/**
 * @name 今日任务进度
 */
public class TodayProgressFragment extends EasyFragment {
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreate) {
        initView();
    }

    private void initView() {
        CircleProgress circleProgress = (CircleProgress) findViewById(R.id.circleProgress);
        circleProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen is started from the fragment's activity, so it opens above the
                // task center, and going back returns to this tab.
                startActivity(new Intent(getActivity(), TaskprogressActivity.class));
            }
        });
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_today_progress;
    }
}
