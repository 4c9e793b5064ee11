/*
 * Gives subclasses a standard screen with a title bar and one ListView; they call
 * setListContentView with a title and then fill mListView.
 */
package com.sk.weichat.ui.base;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 标题栏加一个列表的页面，列表为空时显示"暂无数据"
 */
public class TitleListActivity extends BaseActivity {
    /**
     * Null until setListContentView runs.
     */
    protected ListView mListView;

    protected void setListContentView(String title) {
        setContentView(R.layout.activity_list);
        // The left title icon acts as Back.
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(title);
        mListView = findViewById(R.id.list_view);
        // The list shows tv_empty instead whenever its adapter has no items.
        mListView.setEmptyView(findViewById(R.id.tv_empty));
    }
}
