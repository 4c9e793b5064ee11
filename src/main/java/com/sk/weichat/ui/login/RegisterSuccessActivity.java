/*
 * Shows a registration-success screen whose confirm label opens MainActivity when tapped.
 */
package com.sk.weichat.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 注册成功界面
 */
public class RegisterSuccessActivity extends BaseActivity {
    private TextView chenggong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        initView();
    }

    private void initView() {
        chenggong = (TextView) findViewById(R.id.chenggong);
        chenggong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page is not finished, so it stays below MainActivity in the back stack.
                startActivity(new Intent(RegisterSuccessActivity.this, MainActivity.class));
            }
        });
    }
}
