/*
 * Draws a QR code for a user ID or, when the isgroup flag is set, a group ID, and prints the
 * encoded text beneath it. Without a userid extra the signed-in user's own ID is used.
 */
package com.sk.weichat.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qrcode.utils.CommonUtils;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.DisplayUtil;

/**
 * 用户(userid)或群组(isgroup)的二维码，不带 userid 时是自己的
 */
public class QRcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        boolean isGroup = getIntent().getBooleanExtra("isgroup", false);
        String id = getIntent().getStringExtra("userid");
        if (id == null) {
            id = coreManager.getSelf().getUserId();
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(isGroup ? "群二维码" : "二维码名片");
        // The payload is a prefix plus the ID, for example "userId=10001" for a user or "roomJid="
        // plus the ID for a group; the flag, not the ID, picks the prefix.
        String content = (isGroup ? "roomJid=" : "userId=") + id;
        // The code is drawn as a square of 240 dp converted to pixels for this screen.
        int size = DisplayUtil.dip2px(this, 240);
        ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(CommonUtils.createQRCode(content, size, size));
        ((TextView) findViewById(R.id.tv_name)).setText(content);
    }
}
