/*
 * Shows the Google binding screen by inflating its layout, and adds no behavior of its own beyond
 * that.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class BindGoogleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_google);
    }
}
