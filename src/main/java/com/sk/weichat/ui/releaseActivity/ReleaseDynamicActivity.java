/*
 * Screen for releasing a dynamic post: it inflates its layout and registers this activity as click
 * listener on the back view and the release view, and onClick finishes the screen when the back
 * view is tapped.
 */
package com.sk.weichat.ui.releaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class ReleaseDynamicActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvRelease;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_dynamic);
        initView();
    }


    private void initView() {
        // The back view is held in a local because nothing outside initView reads it.
        ImageView ivBack = findViewById(R.id.iv_title_left);
        tvRelease = findViewById(R.id.tvRelease);

        ivBack.setOnClickListener(this);
        tvRelease.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

}
