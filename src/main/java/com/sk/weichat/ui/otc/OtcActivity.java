/*
 * Hosts the OTC screen: a radio group switches between the trading fragment and the user's
 * trade-record fragment, the back icon closes the activity, and the release row opens the dialog
 * for posting an ad. Both fragments live in one container and are switched with hide and show in a
 * single transaction, so each keeps its views and loaded data once it has been shown.
 */
package com.sk.weichat.ui.otc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.view.ReleaseOtcDialog;

public class OtcActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private ImageView ivBack;
    private RadioGroup rgOtc;
    private RadioButton rbOtc;
    private RadioButton rbMineTrans;
    private LinearLayout llRelease;
    private TranscationFragment transcationFragment;
    private OTCMineTransFragment otcMineTransFragment;

    /**
     * Order matters: index 0 is the trading fragment and 1 the record fragment, matching the
     * values onCheckedChanged passes.
     */
    private Fragment[] mFragments;
    private int position = 0;
    /**
     * Index of the fragment now shown; it starts at 0 because the trading fragment is added first.
     */
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transcation);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.ivBack);
        rgOtc = findViewById(R.id.rgOtc);
        rbOtc = findViewById(R.id.rbOtc);
        rbMineTrans = findViewById(R.id.rbMineTrans);
        llRelease = findViewById(R.id.llRelease);

        llRelease.setOnClickListener(this);
        rgOtc.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(this);

        initFragment();
    }

    private void initFragment() {
        transcationFragment = new TranscationFragment();
        otcMineTransFragment = new OTCMineTransFragment();

        //fragment初始化
        mFragments = new Fragment[]{transcationFragment, otcMineTransFragment};
        // The first fragment is added directly; the following call returns early since mIndex is
        // already 0.
        getSupportFragmentManager().beginTransaction().add(R.id.llContainer, transcationFragment).commit();
        setIndexSelected(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rbMineTrans:
                setIndexSelected(1);
                break;
            case R.id.rbOtc:
                setIndexSelected(0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llRelease:
                //点击发布广告
                ReleaseOtcDialog.createDialog(this);
                break;
        }
    }

    /**
     * 设置显示的Fragment
     *
     * @param index
     */
    private void setIndexSelected(int index) {
        // Selecting the fragment already shown does nothing.
        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        //隐藏
        ft.hide(mFragments[mIndex]);
        //判断是否添加
        if (!mFragments[index].isAdded()) {
            // The record fragment is added to the container only on its first selection, so its
            // network load starts then rather than when the activity opens.
            ft.add(R.id.llContainer, mFragments[index]).show(mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        //再次赋值
        mIndex = index;
    }
}
