/*
 * Activity that only sets the activity_lend layout after BaseActivity's onCreate, with no further
 * setup.
 */
package com.sk.weichat.ui.iou;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class LendDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lend);
    }
}
