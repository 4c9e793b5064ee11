/*
 * Shows a fragment whose layout holds one recycler list; when the view is newly created, the list
 * gets a vertical linear layout manager. No adapter is attached here.
 */
package com.sk.weichat.ui.mine.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

public class VpFriendFragment extends EasyFragment {

    private RecyclerView mRv;

    @Override
    protected int inflateLayoutId() {
        return R.layout.layout_fragment_vp;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        if (createView) {
            initView();
        }
    }

    private void initView() {
        mRv = (RecyclerView) findViewById(R.id.rv_fragment_vp);
        mRv.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
