/*
 * Switches between two fragments in one container, the loan center and MyLoanFragment, driven by a
 * radio group, and opens a release dialog. initFragment creates both and adds only the loan
 * center. setIndexSelected then hides the current fragment and shows the chosen one, adding it the
 * first time it is used.
 */
package com.sk.weichat.ui.iou;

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
import com.sk.weichat.view.ReleaseIOUDialog;

public class IOUActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    private ImageView ivBack;
    private RadioGroup rgOtc;
    private RadioButton rbOtc;
    private RadioButton rbMineTrans;
    private LoanCenterFragment loanCenterFragment;
    private MyLoanFragment loanRecordFragment;
    private LinearLayout llRelease;
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are not restored on recreation: initFragment adds them anew, and the restored
        // radio button picks the tab again.
        super.onCreate(null);
        setContentView(R.layout.activity_iou);
        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rgOtc = (RadioGroup) findViewById(R.id.rgOtc);
        rbOtc = (RadioButton) findViewById(R.id.rbOtc);
        rbMineTrans = (RadioButton) findViewById(R.id.rbMineTrans);
        llRelease = (LinearLayout) findViewById(R.id.llRelease);
        llRelease.setOnClickListener(this);
        rgOtc.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(this);
        initFragment();
    }

    private void initFragment() {
        // The loan center is added directly because mIndex starts at 0, so the setIndexSelected(0)
        // call that follows returns at once without adding anything.
        loanCenterFragment = new LoanCenterFragment();
        loanRecordFragment = new MyLoanFragment();
        mFragments = new Fragment[]{loanCenterFragment, loanRecordFragment};
        getSupportFragmentManager().beginTransaction().add(R.id.llContainer, loanCenterFragment).commit();
        setIndexSelected(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // rbOtc maps to index 0 and rbMineTrans to index 1, matching the order of mFragments.
        switch (i) {
            case R.id.rbOtc:
                setIndexSelected(0);
                break;
            case R.id.rbMineTrans:
                setIndexSelected(1);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llRelease:
                ReleaseIOUDialog.createDialog(this);
                break;
        }
    }

    /**
     * Index in mFragments of the fragment shown now; 0 until the first switch.
     */
    private int mIndex;
    private Fragment[] mFragments;

    /**
     * Going from 0 to 1 the first time hides the loan center and adds and shows MyLoanFragment;
     * later switches only hide and show, so each fragment keeps its views. Choosing the current
     * index does nothing.
     */
    private void setIndexSelected(int index) {
        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.hide(mFragments[mIndex]);
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.llContainer, mFragments[index]).show(mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();
        // Recorded after the commit so the next call hides the fragment shown now.
        mIndex = index;
    }
}
