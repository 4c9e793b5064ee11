package com.sk.weichat.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sk.weichat.R;

/**
 * 底部的分享应用菜单
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
    private final Activity mContext;

    public SharePopupWindow(Activity context) {
        super(context);
        mContext = context;
        View content = LayoutInflater.from(context).inflate(R.layout.popu_share, null);
        content.findViewById(R.id.tvShare).setOnClickListener(this);
        content.findViewById(R.id.tvCancel).setOnClickListener(this);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.tvShare) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.app_name));
            mContext.startActivity(Intent.createChooser(intent, "分享给朋友"));
        }
    }
}
