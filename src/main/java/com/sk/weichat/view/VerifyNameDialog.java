/*
 * Builds, shows and returns a SelectionFrame asking for real-name verification. Confirm opens
 * VerifiedActivity; cancel adds no action of its own.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.sk.weichat.ui.mine.VerifiedActivity;

/**
 * 未实名时的提示，确定后进入实名认证
 */
public class VerifyNameDialog {

    public static Dialog createDialog(final Context context) {
        SelectionFrame dialog = new SelectionFrame(context);
        dialog.setSomething(null, "请先完成实名认证", new SelectionFrame.OnSelectionFrameClickListener() {
            @Override
            public void cancelClick() {
            }

            @Override
            public void confirmClick() {
                // Starts from the given context, so that context must be an Activity unless a
                // new-task flag is added.
                context.startActivity(new Intent(context, VerifiedActivity.class));
            }
        });
        dialog.show();
        return dialog;
    }
}
