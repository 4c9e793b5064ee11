/*
 * A centered confirm/cancel dialog. setSomething stores the title, tip and listener, and onCreate
 * copies them into the layout when the dialog is first shown. Call setSomething before show():
 * onCreate runs only once, so later changes never reach the views.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 确定/取消 对话框
 */
public class SelectionFrame extends Dialog implements View.OnClickListener {
    private String mTitle;
    private String mTip;
    private OnSelectionFrameClickListener mOnSelectionFrameClickListener;

    public SelectionFrame(Context context) {
        super(context, R.style.dialog_center);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_selection_frame);
        TextView title = findViewById(R.id.title);
        title.setText(mTitle);
        title.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tip_tv)).setText(mTip);
        findViewById(R.id.tvCancel).setOnClickListener(this);
        findViewById(R.id.tvConfirm).setOnClickListener(this);
    }

    /**
     * @param title 为空时不显示标题
     */
    public void setSomething(String title, String tip, OnSelectionFrameClickListener listener) {
        mTitle = title;
        mTip = tip;
        mOnSelectionFrameClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before any callback; with no listener, a tap only closes it.
        dismiss();
        if (mOnSelectionFrameClickListener == null) {
            return;
        }
        // Any click that is not on tvConfirm counts as cancel.
        if (v.getId() == R.id.tvConfirm) {
            mOnSelectionFrameClickListener.confirmClick();
        } else {
            mOnSelectionFrameClickListener.cancelClick();
        }
    }

    public interface OnSelectionFrameClickListener {
        void cancelClick();

        void confirmClick();
    }
}
