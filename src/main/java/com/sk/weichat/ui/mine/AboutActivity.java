package com.sk.weichat.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sk.weichat.AppConfig;
import com.sk.weichat.R;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.login.UserAgreementActivity;
import com.sk.weichat.util.DeviceInfoUtil;
import com.sk.weichat.view.SharePopupWindow;

public class AboutActivity extends BaseActivity {
    private WebView webView;
    private ImageView ivLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(InternationalizationHelper.getString("JXAboutVC_AboutUS"));
        // The right-hand title icon is reused as the share button, and its image is replaced
        // before the listener is attached.
        ImageView share = (ImageView) findViewById(R.id.iv_title_right);
        share.setImageResource(R.drawable.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePopupWindow sharePopupWindow = new SharePopupWindow(AboutActivity.this);
                sharePopupWindow.showAtLocation(findViewById(R.id.about), Gravity.BOTTOM, 0, 0);
            }
        });

        // 当前版本号
        TextView versionTv = (TextView) findViewById(R.id.version_tv);
        // The label is the app_name string, one space, then the version name that DeviceInfoUtil
        // reads for this context.
        versionTv.setText(getString(R.string.app_name) + " " + DeviceInfoUtil.getVersionName(mContext));
        versionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        TextView company = (TextView) findViewById(R.id.company_tv);
        TextView copyRight = (TextView) findViewById(R.id.copy_right_tv);

        ivLogo = (ImageView)findViewById(R.id.ivLogo);

        // Both texts come from the config held by coreManager, and they are set even when the
        // branch below later hides these views.
        company.setText(coreManager.getConfig().companyName);
        copyRight.setText(coreManager.getConfig().copyright);

        webView = (WebView)findViewById(R.id.webView);

        // Loads the launcher icon as a center-cropped bitmap into a custom target, so that
        // setResource can wrap it in a rounded drawable instead of showing the plain bitmap.
        Glide.with(mContext).load(R.mipmap.ic_launcher).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivLogo) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                // The radius of 10 is in pixels, so the rounding looks smaller on denser screens.
                circularBitmapDrawable.setCornerRadius(10);
                ivLogo.setImageDrawable(circularBitmapDrawable);
            }
        });

        findViewById(R.id.tvxieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserAgreementActivity.class);
                // The type extra is the string "1", so a reader of it must use getStringExtra, not
                // getIntExtra.
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        if (!AppConfig.isShiku()) {
            company.setVisibility(View.GONE);
            copyRight.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
        }

        initWebView();
    }

    private void initWebView() {
    }



}
