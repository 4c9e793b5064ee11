/*
 * Shows the public-account page as a list that only ever displays its empty state, since this
 * fragment gives the list no adapter.
 */
package com.sk.weichat.ui.main;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;

/**
 * 通讯录的公众号页，还没有关注的公众号
 */
public class PublicNumberFragment extends EasyFragment {

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        TextView tvEmpty = findViewById(R.id.tv_empty);
        // The same TextView becomes the list's empty view, so the ListView hides itself and shows
        // this text while it has no items.
        tvEmpty.setText("暂无公众号");
        ((ListView) findViewById(R.id.list_view)).setEmptyView(tvEmpty);
    }
}
