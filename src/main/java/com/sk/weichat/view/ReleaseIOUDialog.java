/*
 * Shows a full-screen dialog for choosing between borrowing and lending. Both choices start
 * ReleaseLoanActivity and differ only in the TAG extra, "Borrow" or "Lend", and each choice closes
 * the dialog. ivCancel closes it without starting anything. The dialog, view, context and intent
 * are static fields written by createDialog and read by the click handlers when tapped.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.releaseActivity.ReleaseLoanActivity;

public class ReleaseIOUDialog {

    private static Dialog releaseDialog;
    private static View inflate;
    private static Context context;
    private static Intent intent;

    public static Dialog createDialog(Context context) {
        inflate = LayoutInflater.from(context).inflate(R.layout.dialog_release_iou_layout, null, false);
        initDialogView(inflate);
        releaseDialog = new Dialog(context, R.style.ReleaseDialog);
        // Must follow the assignment above, because setCancelable reads the static releaseDialog.
        // Passing false stops the back key from closing the dialog, which leaves ivCancel and the
        // two choices as the only exits.
        setCancelable(false);
        releaseDialog.setContentView(inflate);
        // This is set after the listeners are built, but they read context only when clicked, so a
        // tap always sees the latest caller's context.
        ReleaseIOUDialog.context = context;
        Window window = releaseDialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
        releaseDialog.show();
        return releaseDialog;
    }

    /**
     * Needs a prior createDialog, because releaseDialog stays null until one has run.
     */
    static void setCancelable(boolean cancelable) {
        releaseDialog.setCancelable(cancelable);
    }

    private static void initDialogView(View inflate) {
        ImageView ivCancel = inflate.findViewById(R.id.ivCancel);
        TextView tvReleaseBorrow = inflate.findViewById(R.id.tvReleaseBorrow);
        TextView tvReleaseLend = inflate.findViewById(R.id.tvReleaseLend);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releaseDialog.dismiss();
            }
        });
        tvReleaseBorrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is stored in the shared static field and replaced on every tap, so
                // only the latest one is kept.
                intent = new Intent();
                intent.setClass(context, ReleaseLoanActivity.class);
                intent.putExtra("TAG", "Borrow");
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });
        tvReleaseLend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(context, ReleaseLoanActivity.class);
                intent.putExtra("TAG", "Lend");
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });
    }
}
