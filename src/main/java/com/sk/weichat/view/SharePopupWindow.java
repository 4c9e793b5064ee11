/*
 * Shows a bottom share menu inside a PopupWindow that it wraps and owns. The Activity passed in
 * inflates the layout and later launches the share chooser. Either button closes the popup, and
 * the share button then sends the app name as plain text through the system chooser.
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sk.weichat.R;

/**
 * 底部的分享应用菜单。不继承 PopupWindow：调用处传入泛型的 findViewById，
 * 有 showAtLocation(IBinder, ...) 重载时会有歧义
 */
public class SharePopupWindow implements View.OnClickListener {
    private final Activity mContext;
    private final PopupWindow mPopupWindow;

    public SharePopupWindow(Activity context) {
        mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.popu_share, null);
        content.findViewById(R.id.tvShare).setOnClickListener(this);
        content.findViewById(R.id.tvCancel).setOnClickListener(this);
        // The popup takes the full width and the content's height, and the last argument makes it
        // focusable so it receives key events such as Back.
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent but non-null background is what lets taps outside the popup dismiss it on
        // older platform versions.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first for both buttons, so Cancel needs no branch of its own.
        mPopupWindow.dismiss();
        if (v.getId() == R.id.tvShare) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.app_name));
            mContext.startActivity(Intent.createChooser(intent, "分享给朋友"));
        }
    }
}
