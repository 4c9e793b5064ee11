/*
 * Small view helpers: copying to the clipboard with a confirmation toast, a password visibility
 * toggle, and a load-error panel with retry.
 */
package com.sk.weichat.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class UiUtils {

    /**
     * 复制到剪贴板
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is only the clip's label; the copied content is the plain text.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtil.showToast(context, "复制成功");
    }

    /**
     * 切换密码的显示和隐藏，显示时眼睛图标为选中状态
     */
    public static void showOrHidePassword(EditText editText, ImageView imageView) {
        // The field is masked exactly when its method is a PasswordTransformationMethod, so show
        // means switch to plain text.
        boolean show = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
        editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        imageView.setSelected(show);
        // Moves the cursor after the last character, so typing carries on at the end after the
        // switch.
        editText.setSelection(editText.getText().length());
    }

    /**
     * A failed load: the loading view gives way to the error view, and a tap on retry shows the
     * loading view again and runs the load.
     */
    public static void showLoadError(final View loading, final View error, View retry, final Runnable load) {
        loading.setVisibility(View.GONE);
        error.setVisibility(View.VISIBLE);
        // Each call replaces any earlier listener on retry, and each tap runs load again on the UI
        // thread; a load that fails must call this method again to bring the error view back.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                error.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                load.run();
            }
        });
    }
}
