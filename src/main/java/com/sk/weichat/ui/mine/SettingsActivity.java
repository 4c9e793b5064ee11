/*
 * Shows the settings screen: the back arrow closes it, the title reads "设置", and the about row
 * opens AboutActivity.
 */
package com.sk.weichat.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 设置
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("设置");
        findViewById(R.id.tvAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts AboutActivity with mContext from BaseActivity; this screen stays on the
                // back stack underneath.
                startActivity(new Intent(mContext, AboutActivity.class));
            }
        });
    }
}
