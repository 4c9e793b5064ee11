/*
 * Builds and shows a full-width, bottom-anchored dialog that the user cannot dismiss with back or
 * an outside touch, titled according to a tag. Confirm opens BrowserActivity with that tag and
 * closes the dialog, while cancel only closes it. The dialog, its view, the context and the intent
 * are static fields shared by createDialog and the click listeners.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.mine.BrowserActivity;

public class AuthorizeDialog {
    /**
     * Each createDialog call overwrites these statics, so listeners left on an earlier dialog act
     * on the latest dialog and context.
     */
    private static Dialog releaseDialog;
    private static View dialogView;
    private static Context context;
    private static Intent intent;

    public static Dialog createDialog(Context context, String tag) {

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_authorize_layout, null, false);

        initDialogView(dialogView, tag);

        releaseDialog = new Dialog(context, R.style.BuyDialog);
        // Makes the dialog non-cancelable by back press or outside touch; it must follow the
        // Dialog constructor because setCancelable dereferences releaseDialog.
        setCancelable(false);

        releaseDialog.setContentView(dialogView);

        // This is set after initDialogView attaches the listeners, which still works because they
        // read the static context only when clicked.
        AuthorizeDialog.context = context;

        Window window = releaseDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Together with MATCH_PARENT width and WRAP_CONTENT height, this pins the dialog across
        // the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attributes);
        releaseDialog.show();

        return releaseDialog;
    }

    static void setCancelable(boolean cancelable) {
        releaseDialog.setCancelable(cancelable);
    }

    private static void initDialogView(View dialogView, final String tag) {

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);

        // Any tag other than "OTC", null included, gets the lending title; calling equals on the
        // literal avoids dereferencing a null tag.
        if ("OTC".equals(tag)) {
            tvTitle.setText("OTC 申请");
        } else {
            tvTitle.setText("借贷 申请");
        }

        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvCancel);

        View tvConfirm = dialogView.findViewById(R.id.tvConfirm);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, BrowserActivity.class);
                // The same tag that chose the title is passed on as the "TAG" extra.
                intent.putExtra("TAG", tag);
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseDialog.dismiss();
            }
        });
    }
}
