/*
 * Shows one user's avatar full screen. onCreate makes a bare ImageView the whole content, passes
 * it and the "image_uri" extra to AvatarHelper, and closes on any tap.
 */
package com.sk.weichat.ui.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 查看头像大图，image_uri 为用户 id，点击关闭
 */
public class SingleImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        // The extra is passed through unchanged, so a missing extra reaches displayAvatar as null.
        AvatarHelper.getInstance().displayAvatar(getIntent().getStringExtra("image_uri"), imageView, false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
