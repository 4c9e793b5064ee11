/*
 * Complaint screen where the user picks a reason from a fixed list. On creation it wires the title
 * bar, fills an in-memory list of Report entries from string resources, and shows them through an
 * inner adapter. Tapping a row hands that Report to whichever listener was registered through the
 * setter and then closes the screen. A listener must be set before the tap for the choice to go
 * anywhere.
 */
package com.sk.weichat.ui.find;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Report;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.CommonAdapter;
import com.sk.weichat.util.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 投诉  -  选择投诉原因
 *
 */

public class ComplaintActivity extends BaseActivity {

    private TextView tvTitle;//标题
    private ImageView ivBack; //返回按钮
    private ListView report_list;//数据列表
    private ReportAdapter mReportAdapter;//数据适配器
    /**
     * Filled once in initView and shared by reference with the adapter, so list order is also row
     * order and click position indexes straight into it.
     */
    private List<Report> mReportList = new ArrayList<>();//被举报人原因
    /**
     * Stays null until setOnReportListItemClickListener is called; while null, row taps are
     * ignored.
     */
    private OnReportListItemClickListener mOnReportListItemClickListener;//数据点击监听

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint);
        initView();
    }

    /**
     * Title and back button come first, then the data list is built before the adapter is attached
     * so the ListView has rows on its first layout.
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("投诉");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each Report pairs a numeric code with its display text; the codes are not contiguous,
        // running 100 to 106 and then 120, 130, 140, 150. For example, tapping the eighth row
        // (position 7) yields the Report with code 120.
        mReportList.add(new Report(100, getString(R.string.report_reason_5)));
        mReportList.add(new Report(101, getString(R.string.report_reason_6)));
        mReportList.add(new Report(102, getString(R.string.report_reason_7)));
        mReportList.add(new Report(103, getString(R.string.report_reason_8)));
        mReportList.add(new Report(104, getString(R.string.report_reason_9)));
        mReportList.add(new Report(105, getString(R.string.report_reason_10)));
        mReportList.add(new Report(106, getString(R.string.report_reason_11)));
        mReportList.add(new Report(120, getString(R.string.report_reason_12)));
        mReportList.add(new Report(130, getString(R.string.report_reason_13)));
        mReportList.add(new Report(140, getString(R.string.report_reason_14)));
        mReportList.add(new Report(150, getString(R.string.report_reason_15)));


        report_list = (ListView) findViewById(R.id.report_list);
        mReportAdapter = new ReportAdapter(this, mReportList);
        report_list.setAdapter(mReportAdapter);
        //ListView的点击事件处理
        report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取 list item 数据
                Report report = mReportList.get(position);
                //判断一下是否为空
                if (mOnReportListItemClickListener == null || report == null) {
                    // Returning early here also keeps the screen open, because finish is skipped.
                    return;
                }
                mOnReportListItemClickListener.onReportItemClick(report);
                // Finishing comes after the callback, so the listener receives the Report while
                // this activity is still alive.
                finish();
            }
        });
    }

    /**
     * Overwrites any earlier listener; only one is kept.
     */
    public void setOnReportListItemClickListener(OnReportListItemClickListener listener) {
        mOnReportListItemClickListener = listener;
    }

    /***
     * 点击条目的监听  传入Report用于返回点击的数值
     */
    public interface OnReportListItemClickListener {
        void onReportItemClick(Report report);//传入一个Report用于接口参数
    }

    /**
     * Inner class, so it can reach this activity; rows are bound from the list passed to the
     * constructor, which is mReportList itself.
     */
    class ReportAdapter extends CommonAdapter<Report> {
        //用于向父类传参
        public ReportAdapter(Context ctx, List<Report> datas) {
            super(ctx, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder reuses convertView when one is supplied, so only the text is reset per
            // row.
            final CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, R.layout.item_complaint_layout, position);
            TextView report_tv = holder.getView(R.id.report_tv);
            Report re = data.get(position);
            report_tv.setText(re.getReportContent());
            return holder.getConvertView();
        }
    }

}
