/*
 * Bottom-anchored dialog with a single text field. The confirm button trims the text and rejects
 * empty input with a toast; otherwise it passes the text to the registered OnTextSendListener,
 * clears the field and dismisses. The dismiss listener set here calls the listener's dismiss
 * callback on every dismissal, so after a send the listener receives onTextSend first and then
 * dismiss.
 */
package com.sk.weichat.ui.find;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.sk.weichat.R;
import com.sk.weichat.util.ToastUtil;

/**
 * 底部的评论输入框，点发送把文字交给 OnTextSendListener
 */
public class InputTextMsgDialog extends Dialog {
    private EditText messageTextView;
    private OnTextSendListener mOnTextSendListener;

    public InputTextMsgDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_input_text_msg);
        messageTextView = findViewById(R.id.et_input_message);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and is rejected.
                String msg = messageTextView.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(getContext(), "请输入文字");
                    return;
                }
                if (mOnTextSendListener != null) {
                    mOnTextSendListener.onTextSend(msg);
                }
                // Clearing before dismiss means a reused dialog opens with an empty field.
                messageTextView.setText("");
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnTextSendListener != null) {
                    mOnTextSendListener.dismiss();
                }
            }
        });
        // The window spans the full width and sits at the bottom. It opens with the soft keyboard
        // shown and resizes the layout so the field stays above the keyboard.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        mOnTextSendListener = onTextSendListener;
    }

    public interface OnTextSendListener {

        void onTextSend(String msg);

        void dismiss();
    }
}
