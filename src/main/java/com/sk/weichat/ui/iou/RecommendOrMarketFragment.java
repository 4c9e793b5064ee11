package com.sk.weichat.ui.iou;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

/**
 * 借贷首页的一个分类页，typeId 为 "0" 时是推荐
 */
public class RecommendOrMarketFragment extends EasyFragment {

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_recommend_or_market;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {

    }

    public RecommendOrMarketFragment newInstance(String typeId, String from) {
        Bundle args = new Bundle();
        args.putString("typeId", typeId);
        args.putString("from", from);
        RecommendOrMarketFragment fragment = new RecommendOrMarketFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
