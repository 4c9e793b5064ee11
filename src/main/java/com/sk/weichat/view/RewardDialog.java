/*
 * Shows a full-screen reward-success dialog that back presses and outside taps cannot close, so
 * only the close icon dismisses it. createDialog inflates the layout, binds the close handler,
 * then builds, sizes and shows the dialog. The view and the dialog are kept in static fields,
 * which the handler reads when clicked.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 奖励成功弹框
 */
public class RewardDialog {
    private static Context context;
    private static Dialog releaseDialog;
    private static View inflate;
    private static Intent intent;
    /**
     * @param context             上下文
     */
    public static Dialog createDialog(Context context) {
        inflate = LayoutInflater.from(context).inflate(R.layout.reward_succ_layout, null, false);
        initDialogView(inflate);
        releaseDialog = new Dialog(context, R.style.ReleaseDialog);
        // Must follow the assignment above, because setCancelable dereferences the static dialog
        // field.
        setCancelable(false);
        releaseDialog.setContentView(inflate);
        RewardDialog.context = context;
        Window dialogWindow = releaseDialog.getWindow();

        // MATCH_PARENT on both axes makes the window fill the screen.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        releaseDialog.show();
        return releaseDialog;
    }

    static void setCancelable(boolean cancelable) {
        releaseDialog.setCancelable(cancelable);
    }



    /**
     * @param view
     * 弹框布局，在此绑定关闭按钮的点击事件
     */
    private static void initDialogView(View view) {
        ImageView cancelIv = view.findViewById(R.id.ivCancel);
        TextView tishiTv = view.findViewById(R.id.tvTitle);

        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field at click time, so it dismisses the dialog stored by the
                // latest createDialog call.
                releaseDialog.dismiss();
            }
        });

    }
}
