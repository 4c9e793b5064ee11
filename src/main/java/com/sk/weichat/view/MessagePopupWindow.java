/*
 * A popup built from popu_message whose items all report to the one listener passed in; it wraps
 * its content and closes on an outside tap.
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sk.weichat.R;

/**
 * 通讯录右上角 "+" 菜单，点击交给传入的监听
 */
public class MessagePopupWindow extends PopupWindow {

    public MessagePopupWindow(Activity context, View.OnClickListener listener, boolean hideSearchFriend) {
        super(context);
        LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popu_message, null);
        // Every direct child of the inflated root gets the same listener, so the listener tells
        // items apart by view id.
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setOnClickListener(listener);
        }
        if (hideSearchFriend) {
            // add_friends must exist in popu_message; if findViewById returned null, this line
            // would throw.
            content.findViewById(R.id.add_friends).setVisibility(View.GONE);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Focusable, outside-touchable and a non-null background together let a tap outside close
        // the window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
