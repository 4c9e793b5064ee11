/*
 * Shows a full-screen OTC publishing dialog whose two buttons open OtcBuyActivity with a "TAG"
 * extra of "BUY" or "SELL". createDialog inflates the layout, wires the click handlers, then
 * builds and shows the dialog. Everything shares one set of static fields, so each handler reads
 * the context and dialog stored by the most recent createDialog call. The close icon and both
 * publish buttons dismiss that dialog.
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
import com.sk.weichat.ui.otc.OtcBuyActivity;

/**
 * OTC发布方式dialog
 */
public class ReleaseOtcDialog {
    /**
     * Assigned by createDialog only after the handlers are wired, which works because handlers
     * read it at click time, once it is set.
     */
    private static Context context;
    private static Dialog releaseDialog;
    private static View inflate;
    private static Intent intent;

    /**
     * @param context             上下文
     */
    public static Dialog createDialog(Context context) {
        // Inflated with a null parent, so the root's own layout params are not applied here; the
        // window size is set below instead.
        inflate = LayoutInflater.from(context).inflate(R.layout.dialog_release_otc_layout, null, false);
        initDialogView(inflate);
        releaseDialog = new Dialog(context, R.style.ReleaseDialog);
        // Must run after releaseDialog is assigned, since setCancelable dereferences it;
        // false means back press and outside taps do not close it.
        setCancelable(false);
        releaseDialog.setContentView(inflate);
        ReleaseOtcDialog.context = context;
        Window dialogWindow = releaseDialog.getWindow();

        // MATCH_PARENT on both axes makes the dialog window fill the screen instead of wrapping
        // its content.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        // Shown before returning, so callers receive an already visible dialog.
        releaseDialog.show();
        return releaseDialog;
    }

    /**
     * This only sets cancelability; it throws if called before createDialog has
     * assigned releaseDialog.
     */
    static void setCancelable(boolean cancelable) {
        releaseDialog.setCancelable(cancelable);
    }


    /**
     * @param view 弹框布局，在此绑定各按钮的点击事件
     */
    private static void initDialogView(View view) {
        ImageView cancelIv = view.findViewById(R.id.ivCancel);
        TextView releaseBorrowTv = view.findViewById(R.id.tvReleaseBorrow);
        TextView releaseLendTv = view.findViewById(R.id.tvReleaseLend);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseDialog.dismiss();
            }
        });
        // 发布借单 买
        releaseBorrowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both publish handlers build the same target screen and differ only in the TAG
                // extra; dismissing after startActivity closes the picker once the new screen has
                // been requested.
                intent = new Intent();
                intent.setClass(context, OtcBuyActivity.class);
                intent.putExtra("TAG","BUY");
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });
        // 发布放单 卖
        releaseLendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, OtcBuyActivity.class);
                intent.putExtra("TAG","SELL");
                context.startActivity(intent);
                releaseDialog.dismiss();
            }
        });
    }
}
