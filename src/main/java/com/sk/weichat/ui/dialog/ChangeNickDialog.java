/*
 * Shows a nickname dialog with a title, one text field and a confirm button. Each constructor sets
 * the layout and activity, builds the views through initView, and some then fill the title, text
 * and input filters through setView. Pressing the button closes the dialog first and then passes
 * the text field itself to the caller's click listener. Setters change the title, hint, line
 * counts and filters after construction.
 */
package com.sk.weichat.ui.dialog;

import android.app.Activity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.dialog.base.BaseDialog;
import com.sk.weichat.view.ClearEditText;

public class ChangeNickDialog extends BaseDialog {
    private TextView mTitleTv;
    private ClearEditText mContentET;
    private Button mCommitBtn;
    private View.OnClickListener mOnClickListener;

    /**
     * No commit handler is installed here, so pressing the button neither dismisses the dialog nor
     * notifies anyone.
     */
    public ChangeNickDialog(Activity activity) {
        RID = R.layout.dialog_single_input;
        mActivity = activity;
        initView();
    }

    public ChangeNickDialog(Activity activity, View.OnClickListener listener) {
        RID = R.layout.dialog_single_input;
        mActivity = activity;
        initView();
        mOnClickListener = listener;
        setCommitListener();
    }

    public ChangeNickDialog(Activity activity, String title, String content, int lines, int maxlines,
                            View.OnClickListener clickListener) {
        RID = R.layout.dialog_single_input;
        mActivity = activity;
        initView();
        setView(title, content, lines, maxlines);
        // The listener is stored after setView installed the button handler, which works because
        // the handler reads mOnClickListener at click time.
        mOnClickListener = clickListener;
    }

    public ChangeNickDialog(Activity activity, String title,
                            String defaulthint, String content, int lines,
                            int maxlines, InputFilter[] filters, View.OnClickListener clickListener) {
        RID = R.layout.dialog_single_input;
        mActivity = activity;
        initView();
        setView(title, defaulthint, content, lines, maxlines, filters);
        mOnClickListener = clickListener;
    }

    @Override
    protected void initView() {
        super.initView();
        // The title, hint and button text set below are defaults; the setView overloads overwrite
        // the title and text.
        mTitleTv = (TextView) mView.findViewById(R.id.title);
        mContentET = (ClearEditText) mView.findViewById(R.id.content);
        mCommitBtn = (Button) mView.findViewById(R.id.sure_btn);
        mCommitBtn.setBackgroundResource(R.drawable.otc_btn_shape);
        mTitleTv.setText(InternationalizationHelper.getString("JXNewRoomVC_CreatRoom"));
        mContentET.setHint("请输入昵称");
        mCommitBtn.setText(InternationalizationHelper.getString("JX_Confirm"));

    }

    private void setView(String title, String content, int lines, int maxlines) {
        mTitleTv.setText(title);
        mContentET.setText(content);
        // content must be non-null, because length() is called on it; the cursor goes to its end,
        // so "Tom" puts it at position 3.
        mContentET.setSelection(content.length());
        // Replaces any filters the field had with these two shared DialogHelper filters.
        mContentET.setFilters(new InputFilter[]{
                DialogHelper
                        .mExpressionFilter,
                DialogHelper
                        .mChineseEnglishNumberFilter});
        setCommitListener();
    }

    private void setCommitListener() {
        mCommitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed,
                // and it receives mContentET rather than the button.
                mDialog.dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mContentET);
                }
            }
        });
    }


    private void setView(String title, String defaulthint,
                         String content, int lines, int maxlines,
                         InputFilter[] filters) {
        mTitleTv.setText(title);
        // Null or empty content puts defaulthint into the field as real text, not as a hint, so
        // getContent returns it unless the user edits it.
        if (TextUtils.isEmpty(content) || content.length() <= 0) {
            mContentET.setText(defaulthint);

        } else {
            mContentET.setText(content);
            mContentET.setSelection(content.length());

        }
        // The caller's array replaces all existing filters; no filters are added here.
        mContentET.setFilters(filters);
        setCommitListener();
    }

    public View getmView() {
        return mView;
    }

    /**
     * Only takes effect when the commit button has a click handler, which the listener and setView
     * constructors install.
     */
    public void setSureClick(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setHint(String title) {
        mContentET.setHint(title);
    }

    public void setLines(int lines) {
        mContentET.setLines(lines);
    }

    public void setMaxLines(int maxlines) {
        mContentET.setMaxLines(maxlines);
    }

    public void setFilters(InputFilter[] filters) {
        mContentET.setFilters(filters);
    }

    public String getContent() {
        return mContentET.getText().toString();
    }
}
