/*
 * Keeps at most one progress dialog for the whole app in static fields, together with the activity
 * that owns it. It also offers two input filters that strip unwanted characters. Showing a dialog
 * always dismisses the current one first, and dismissing clears both fields.
 */
package com.sk.weichat.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 全局唯一的等待对话框，以及输入过滤
 */
public class DialogHelper {
    private static ProgressDialog mProgressDialog;
    private static Activity mActivity;

    /**
     * 过滤表情符号
     */
    public static InputFilter mExpressionFilter = new PatternFilter("[\\x{1F000}-\\x{1FAFF}\\u2600-\\u27BF]");
    /**
     * 只允许中文、英文和数字
     */
    public static InputFilter mChineseEnglishNumberFilter = new PatternFilter("[^a-zA-Z0-9\\u4E00-\\u9FA5]");

    public static void showDefaulteMessageProgressDialog(Activity activity) {
        showDefaulteMessageProgressDialogAddCancel(activity, null);
    }

    public static void showDefaulteMessageProgressDialogAddCancel(Activity activity, DialogInterface.OnCancelListener listener) {
        // Runs before the activity check, so a null or finishing activity still removes the old
        // dialog and leaves none showing.
        dismissProgressDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mActivity = activity;
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage("请稍候...");
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Back can cancel the dialog only when a listener is supplied. Touching outside never
        // cancels it.
        mProgressDialog.setCancelable(listener != null);
        mProgressDialog.setOnCancelListener(listener);
        mProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            // Skips dismiss when the activity is destroyed, but still drops both references below.
            if (mProgressDialog.isShowing() && !mActivity.isDestroyed()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
            mActivity = null;
        }
    }

    /**
     * 去掉输入中匹配的字符
     */
    private static class PatternFilter implements InputFilter {
        private final Pattern mPattern;

        PatternFilter(String regex) {
            mPattern = Pattern.compile(regex);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            CharSequence input = source.subSequence(start, end);
            String kept = mPattern.matcher(input).replaceAll("");
            // Returning null keeps the typed text unchanged. Otherwise the stripped string
            // replaces it. For example, "ab" followed by an emoji becomes "ab" through the
            // expression filter, and "a b-1" becomes "ab1" through the letter and digit filter.
            return kept.length() == input.length() ? null : kept;
        }
    }
}
