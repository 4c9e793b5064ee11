/*
 * Shows the image addresses from the images extra in a full-screen horizontal pager on a black
 * background, starting at the position extra. Each page is an ImageView that Glide fills, and a
 * tap on any image closes the screen.
 */
package com.sk.weichat.ui.tool;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.List;

/**
 * 全屏左右滑动查看多张图片，从 position 那张开始，点一下关闭
 */
public class MultiImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<String> images = getIntent().getStringArrayListExtra("images");
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundResource(R.color.black);
        setContentView(viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing extra gives zero pages instead of a crash.
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the ImageView itself, so the view is its own key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(MultiImagePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A failed load shows the defaultpic drawable.
                Glide.with(MultiImagePreviewActivity.this).load(images.get(position)).error(R.drawable.defaultpic).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Views are not reused; returning to a page builds a fresh ImageView and loads the
                // image again.
                container.removeView((View) object);
            }
        });
        // ViewPager clamps the index to its pages, so 9 with three images opens the third.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
