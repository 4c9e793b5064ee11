package com.sk.weichat.ui.tool;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 全屏查看头像，image_uri 为用户 id，点一下关闭
 */
public class SingleImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(R.color.black);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        AvatarHelper.getInstance().displayAvatar(getIntent().getStringExtra("image_uri"), imageView, false);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
