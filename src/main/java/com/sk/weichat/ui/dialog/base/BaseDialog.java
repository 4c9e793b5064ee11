/*
 * Inflates the layout resource in RID inside mActivity and wraps it in an AlertDialog. Subclasses
 * must set RID and mActivity, then call initView before show, because show uses the dialog
 * initView builds.
 */
package com.sk.weichat.ui.dialog.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 由布局 RID 建立的简单对话框
 */
public class BaseDialog {
    protected int RID;
    protected Activity mActivity;
    protected View mView;
    protected AlertDialog mDialog;

    protected void initView() {
        mView = LayoutInflater.from(mActivity).inflate(RID, null);
        mDialog = new AlertDialog.Builder(mActivity).setView(mView).create();
    }

    public void show() {
        mDialog.show();
    }
}
