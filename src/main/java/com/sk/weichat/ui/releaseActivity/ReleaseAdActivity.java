/*
 * Entry screen of the two-step ad release flow. The title-bar back view just closes it. The next
 * view opens ReleaseAdNextActivity and then finishes this screen, so it is not left beneath the
 * second one.
 */
package com.sk.weichat.ui.releaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class ReleaseAdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_ad);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_title_left);
        tvNext = findViewById(R.id.tvNext);

        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.tvNext:
                // The second screen is started without extras, so nothing entered here reaches it.
                startActivity(new Intent(ReleaseAdActivity.this,ReleaseAdNextActivity.class));
                finish();
                break;
        }
    }
}
