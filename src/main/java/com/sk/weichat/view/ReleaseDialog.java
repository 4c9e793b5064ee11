/*
 * Shows a bottom-anchored, full-width release menu with three choices, each of which closes the
 * menu. The dynamic choice opens SendShuoshuoActivity with comeFrom "dynamic". The ad choice opens
 * VideoRecordActivity with operation_type 2 and comeFrom "ad". The loan choice only shows a toast.
 * The dialog, view, context and intent are static fields shared by createDialog and the click
 * handlers.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.circle.range.SendShuoshuoActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.video.VideoRecordActivity;

public class ReleaseDialog {

    private static Dialog releaseDialog;
    private static View inflate;
    private static Context context;
    private static Intent intent;

    /**
     * Each call replaces the static dialog, view and context. The handlers read these fields only
     * when tapped, so they act on the most recent dialog and its context.
     */
    public static Dialog createDialog(Context context) {
        inflate = LayoutInflater.from(context).inflate(R.layout.dialog_release_layout, null, false);
        initDialogView(inflate);
        releaseDialog = new Dialog(context, R.style.BuyDialog);
        // This must follow the assignment above, because setCancelable reads the static
        // releaseDialog. Passing true lets the back key cancel the dialog.
        setCancelable(true);
        releaseDialog.setContentView(inflate);
        // This is assigned after initDialogView has built the listeners. That works because the
        // listeners read context only when clicked, and by then it is set.
        ReleaseDialog.context = context;
        Window window = releaseDialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attr);
        window.setGravity(Gravity.BOTTOM);
        releaseDialog.show();
        return releaseDialog;
    }

    /**
     * Needs a prior createDialog, because it calls through the static releaseDialog, which is null
     * until then.
     */
    static void setCancelable(boolean cancelable) {
        releaseDialog.setCancelable(cancelable);
    }

    private static void initDialogView(View inflate) {
        ImageView ivCancel = inflate.findViewById(R.id.ivCancel);
        TextView tvReleaseDynamic = inflate.findViewById(R.id.tvReleaseDynamic);
        TextView tvReleaseAd = inflate.findViewById(R.id.tvReleaseAd);
        TextView tvReleaseLoan = inflate.findViewById(R.id.tvReleaseLoan);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releaseDialog.dismiss();
            }
        });
        tvReleaseDynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent();
                intent.setClass(context, SendShuoshuoActivity.class);
                intent.putExtra("comeFrom", "dynamic");
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });
        tvReleaseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same kind of explicit intent as setClass does, but this one carries
                // operation_type 2 in addition to comeFrom.
                intent = new Intent(context, VideoRecordActivity.class);
                intent.putExtra("operation_type", 2);
                intent.putExtra("comeFrom", "ad");
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });
        tvReleaseLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loan choice opens nothing: it shows a not-yet-available toast and then
                // closes the menu.
                ToastUtil.showToast(context, "暂未开放!");
                releaseDialog.dismiss();
            }
        });
    }
}
