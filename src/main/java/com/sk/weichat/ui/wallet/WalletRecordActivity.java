/*
 * Shows two tabbed record pages, each backed by an AssetsRecordFragment created with index 0 or 1
 * and titled by the matching entry in titles. initView wires the back button, builds one fragment
 * per title, gives the fragment and title lists to ViewPageAdapter, and links the XTabLayout to
 * the ViewPager so the tabs follow the pages.
 */
package com.sk.weichat.ui.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.view.ViewPageAdapter;

import java.util.ArrayList;

public class WalletRecordActivity extends BaseActivity {
    private TextView tvAssetAmount, tvAssetDesc, tvNewPrice, tvNewPriceCny, tvCnyAmount;
    private XTabLayout mTab;
    private ViewPager mVp;
    private ArrayList<String> list;
    // 币种名字
    private String coinName;
    ArrayList<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("记录");

        mTab = (XTabLayout) findViewById(R.id.tab_layout_friend);
        mVp = (ViewPager) findViewById(R.id.viewPager);


        // ViewPager数据
        String[] titles = new String[]{"提现记录", "充值记录"};
        fragments = new ArrayList<>();

        // The fragment index equals the title index, so fragment i is the page shown under
        // titles[i].
        for (int i = 0; i < titles.length; i++) {
            AssetsRecordFragment fragment = new AssetsRecordFragment().newInstance(i);
                fragments.add(fragment);
        }

        FragmentManager manager = getSupportFragmentManager();
        ViewPageAdapter adapter = new ViewPageAdapter(manager);
        adapter.setArrayList(fragments, titles);
        mVp.setAdapter(adapter);
        // setupWithViewPager takes the tab labels from the adapter, which got the titles array
        // just before.
        mTab.setupWithViewPager(mVp);

        mVp.setCurrentItem(0);
        // The offscreen limit equals the page count, so both pages stay alive when the user
        // switches tabs.
        mVp.setOffscreenPageLimit(titles.length);
    }
}
