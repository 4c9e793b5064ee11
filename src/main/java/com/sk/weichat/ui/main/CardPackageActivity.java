/*
 * Screen with a back button and a title that hosts an AllCardFragment in fl_content.
 */
package com.sk.weichat.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 卡包：实名认证券的使用记录
 */
public class CardPackageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_package);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("认证券");
        // Adding the fragment only on a first launch avoids stacking a second one after
        // recreation, since the fragment manager restores the earlier one from saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new AllCardFragment()).commit();
        }
    }
}
