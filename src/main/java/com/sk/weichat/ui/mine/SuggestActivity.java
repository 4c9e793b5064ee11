/*
 * Reuses the complaint reason list from its parent screen and only replaces what a tap does:
 * picking any reason shows a success toast, with no request sent from this class.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;

import com.sk.weichat.bean.Report;
import com.sk.weichat.ui.find.ComplaintActivity;
import com.sk.weichat.util.ToastUtil;

/**
 * 投诉建议：即投诉原因的选择页
 */
public class SuggestActivity extends ComplaintActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnReportListItemClickListener(new OnReportListItemClickListener() {
            @Override
            public void onReportItemClick(Report report) {
                ToastUtil.showToast(SuggestActivity.this, "举报成功");
            }
        });
    }
}
