/*
 * Second screen of the ad release flow, opened by ReleaseAdActivity. Its only wired control is the
 * title-bar back view, which finishes it. Because the first screen finished itself on launch,
 * closing here returns to the screen beneath both.
 */
package com.sk.weichat.ui.releaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class ReleaseAdNextActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_ad_next);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_title_left);

        ivBack.setOnClickListener(this);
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
