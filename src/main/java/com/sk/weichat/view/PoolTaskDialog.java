/*
 * Shows a full-screen, modal dialog with two buttons and keeps the dialog and caller context in
 * static fields that the click handlers read later. Confirming calls the caller's listener, the
 * other button opens BrowserActivity tagged "TASK"; each then dismisses the dialog. Because the
 * fields are shared, a second createDialog call redirects both handlers of an earlier dialog to
 * the newest one.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.mine.BrowserActivity;

public class PoolTaskDialog {

    private static Dialog releaseDialog;
    private static View inflate;
    private static Context context;
    private static Intent intent;

    public static Dialog createDialog(Context ctx, AdCommentListener listener) {

        inflate = LayoutInflater.from(ctx).inflate(R.layout.dialog_pool_task_layout, null ,false);
        // Handlers are attached before releaseDialog and context are set; this works only because
        // they read those fields when clicked, not now.
        initDialogView(inflate, listener);
        releaseDialog = new Dialog(ctx, R.style.ReleaseDialog);
        releaseDialog.setCancelable(true);
        releaseDialog.setContentView(inflate);
        context = ctx;
        Window dialogWindow = releaseDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        releaseDialog.setCanceledOnTouchOutside(false);
        // Comes after the earlier setCancelable(true), so the back key also cannot close the
        // dialog.
        releaseDialog.setCancelable(false);
        dialogWindow.setAttributes(lp);
        releaseDialog.show();
        return releaseDialog;
    }


    private static void initDialogView(View view, AdCommentListener listener) {
        TextView tvOk =  view.findViewById(R.id.tvOk);
        TextView tvGo =  view.findViewById(R.id.tvGo);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickSure();
                releaseDialog.dismiss();
            }
        });
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context saved by the most recent createDialog call.
                intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("TAG", "TASK");
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });
    }

    public interface AdCommentListener{

        void clickSure();
    }

}
