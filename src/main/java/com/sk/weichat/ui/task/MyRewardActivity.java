/*
 * Reward screen with the shared title bar, where the left icon closes the screen and the centre
 * text is set in code; no other view is bound.
 */
package com.sk.weichat.ui.task;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 我的奖励
 */
public class MyRewardActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // The layout must be set before initView, which looks up the title-bar views inside it.
        setContentView(R.layout.activity_my_reward);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.tv_title_center);
        textView.setText("礼物");

    }
}
