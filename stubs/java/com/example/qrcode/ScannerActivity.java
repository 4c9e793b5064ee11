// Stands in for the QR code module's ScannerActivity (com.example.qrcode): the code's content is typed, not scanned.
package com.example.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView hint = new TextView(this);
        hint.setText("请输入二维码内容");
        EditText content = new EditText(this);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("result_content", content.getText().toString()));
            finish();
        });
        root.addView(hint);
        root.addView(content);
        root.addView(confirm);
        setContentView(root);
    }
}
