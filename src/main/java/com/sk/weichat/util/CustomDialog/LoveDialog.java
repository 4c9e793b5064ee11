/*
 * Shows a full-screen dialog stating how many likes a user has received, with one button that
 * closes it. createDialog inflates the layout and passes it to initDialogView, which fills the
 * text and wires the button. createDialog then builds, sizes and shows the dialog and returns it.
 * Back presses and outside taps are ignored, so the button is the only way to close the dialog.
 */
package com.sk.weichat.util.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;

/*
 * 赞
 * */
public class LoveDialog {

    /**
     * These are shared by every call. Each new dialog replaces releaseDialog; the OK button
     * carries its own dialog in its tag, and dismisses that one.
     */
    private static Dialog releaseDialog;
    private static Intent intent;
    private static Context context;
    private static View inflate;

    public static Dialog createDialog(Context con, String userName, String number) {

        //绑定布局
        inflate = LayoutInflater.from(con).inflate(R.layout.dialog_love_layout, null, false);
        //设置控件
        initDialogView(inflate, userName, number);
        //创建Dialog
        releaseDialog = new Dialog(con,R.style.ReleaseDialog);
        releaseDialog.setCancelable(true);
        releaseDialog.setContentView(inflate);
        inflate.findViewById(R.id.tvSure).setTag(releaseDialog);
        //获取窗口
        Window dialogWindow = releaseDialog.getWindow();
        //获取布局参数
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //设置Dialog的宽高
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        //解决点外面消失问题
        releaseDialog.setCanceledOnTouchOutside(false);
        // Overrides the true set earlier, so the back key no longer cancels the dialog.
        releaseDialog.setCancelable(false);
        //赋予参数
        dialogWindow.setAttributes(params);
        releaseDialog.show();
        return releaseDialog;
    }


    private static void initDialogView(View view, String userName, String number) {
        TextView tvText = view.findViewById(R.id.tvText);
        TextView tvSure = view.findViewById(R.id.tvSure);

        // For name A and number 12, this reads "A"共获得12个赞; both values are inserted exactly as
        // passed.
        tvText.setText("\"" + userName + "\"" + "共获得" + number + "个赞");

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Dialog) v.getTag()).dismiss();
            }
        });


    }


}
