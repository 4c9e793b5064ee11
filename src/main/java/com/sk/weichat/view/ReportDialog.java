/*
 * Builds a bottom dialog that lists eleven report reasons, each a Report made of a numeric code
 * and its localized text. Tapping a reason closes the dialog and hands that Report to the
 * listener. The constructor does not show the dialog; the caller must call show().
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Report;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择举报原因的底部对话框，原因与 ComplaintActivity 相同
 */
public class ReportDialog extends Dialog {
    /**
     * CODES and REASONS pair up by index, so both must stay the same length; for example, index 7
     * gives code 120 with report_reason_12.
     */
    private static final int[] CODES = {100, 101, 102, 103, 104, 105, 106, 120, 130, 140, 150};
    private static final int[] REASONS = {R.string.report_reason_5, R.string.report_reason_6,
            R.string.report_reason_7, R.string.report_reason_8, R.string.report_reason_9,
            R.string.report_reason_10, R.string.report_reason_11, R.string.report_reason_12,
            R.string.report_reason_13, R.string.report_reason_14, R.string.report_reason_15};

    /**
     * @param isGroup 举报的是否群组，两者原因相同
     */
    public ReportDialog(Activity context, boolean isGroup, final OnReportListItemClickListener listener) {
        super(context, R.style.BuyDialog);
        final List<Report> reports = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The loop runs over CODES.length, so REASONS needs at least as many entries.
        for (int i = 0; i < CODES.length; i++) {
            names.add(context.getString(REASONS[i]));
            // names and reports are filled in the same order, so a list position maps straight to
            // its Report.
            reports.add(new Report(CODES[i], names.get(i)));
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the callback runs; a null listener fails only when a
                // row is tapped.
                dismiss();
                listener.onReportItemClick(reports.get(position));
            }
        });
        setContentView(listView);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public interface OnReportListItemClickListener {
        void onReportItemClick(Report report);
    }
}
