/*
 * Shows a fixed layout under the title "解除绑定ID" with a back arrow that closes the screen; nothing
 * is loaded or sent from here.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 解除绑定ID：账号没有绑定其它ID时只作提示
 */
public class UnbindIdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_id);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("解除绑定ID");
    }
}
