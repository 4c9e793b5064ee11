/*
 * Shows a full-width popup asking whether to send to the given friend, with the friend's display
 * name in the tip. Its cancel and send buttons share the one caller-supplied listener, which must
 * tell them apart by view id. The popup is focusable, with a transparent background.
 */
package com.sk.weichat.ui.message;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;

/**
 * 确认发送给某个好友：取消 / 发送，点击交给传入的监听
 */
public class InstantMessageConfirm extends PopupWindow {

    public InstantMessageConfirm(Activity context, View.OnClickListener listener, Friend friend) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.popu_instant_message_confirm, null);
        ((TextView) content.findViewById(R.id.tvTip)).setText("发送给 " + friend.getShowName());
        content.findViewById(R.id.btn_cancle).setOnClickListener(listener);
        content.findViewById(R.id.btn_send).setOnClickListener(listener);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key and touch focus, so a back press reaches it instead of
        // the activity below.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
