/*
 * Shows a full-width dialog with an optional action label, an amount and a password field, and
 * hands the entered text to a listener once it reaches six characters. setAction and setMoney must
 * be called before the dialog is first shown, because onCreate copies them into the views only
 * once. The listener can be set at any time before the sixth character is typed.
 */
package com.sk.weichat.ui.mine.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;

/**
 * 支付密码输入框，输满6位后回调
 */
public class PayPasswordVerifyDialog extends Dialog {

    private String action;
    private String money;
    private OnInputFinishListener onInputFinishListener;

    public PayPasswordVerifyDialog(Context context) {
        super(context, R.style.BuyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no action set, the text the layout gives tvAction stays.
        if (action != null) {
            ((TextView) findViewById(R.id.tvAction)).setText(action);
        }
        ((TextView) findViewById(R.id.tvMoney)).setText(money);
        final EditText etPassword = findViewById(R.id.etPassword);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires when the length is exactly six; the dialog is dismissed before the
                // listener runs, and with no listener the entered text is simply dropped.
                if (s.length() == 6) {
                    dismiss();
                    if (onInputFinishListener != null) {
                        onInputFinishListener.onInputFinish(s.toString());
                    }
                }
            }
        });
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
        this.onInputFinishListener = onInputFinishListener;
    }

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }
}
