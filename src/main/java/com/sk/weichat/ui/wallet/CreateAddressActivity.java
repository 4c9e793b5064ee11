/*
 * Lets the user type or scan a wallet address, add an optional remark, and submit both to the
 * server. The confirm button checks that the address is not empty, then createAddress posts it
 * with the access token. On result code 1 the screen hands RESULT_OK back to its caller and
 * closes; on any other code it shows the server's message. The scan icon opens the QR scanner for
 * a result, and onActivityResult only fills the address field, so a scan never submits on its own.
 */
package com.sk.weichat.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qrcode.ScannerActivity;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 添加地址
 */

public class CreateAddressActivity extends BaseActivity {

    private EditText etAddress,etRemark;
    private ImageView ivScan;
    /**
     * Request code that ties the scanner launch to its result in onActivityResult; results with
     * any other code are ignored there.
     */
    private int SCANCODE = 0x01;
    private TextView tvConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_address);
        initView();
    }

    private void initView() {
        etAddress = findViewById(R.id.etAddress);
        ivScan = findViewById(R.id.ivScan);
        etRemark = findViewById(R.id.etRemark);
        tvConfirm = findViewById(R.id.tvConfirm);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ivScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ScannerActivity.class);
                startActivityForResult(intent, SCANCODE);
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("添加地址");

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = etAddress.getText().toString();
                String remark = etRemark.getText().toString();

                // Only the address is required; an empty remark is still sent, as an empty string.
                if(TextUtils.isEmpty(address)){
                    ToastUtil.showToast(mContext,"地址不能为空");
                }else {
                    createAddress(address,remark);
                }
            }
        });

    }

    /**
     * Sends the access token, address and remark as form parameters to CREATE_ADDRESS; the
     * callback below decides the outcome asynchronously.
     */
    private void createAddress(String address, String remark) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("address", address);
        map.put("remark", remark);

        HttpUtils.post().url(coreManager.getConfig().CREATE_ADDRESS)
                .params(map)
                .build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                // Result code 1 is the only success value checked; anything else is shown using
                // the server's own message text.
                if(result.getResultCode()==1){
                    ToastUtil.showToast(mContext,"地址添加成功");
                    // Signals success to the screen that started this one for a result, before
                    // closing.
                    setResult(RESULT_OK);
                    finish();
                }else {
                    ToastUtil.showToast(mContext,result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled scan changes nothing.
        if (requestCode == SCANCODE) {
            if (resultCode == RESULT_OK) {
                // The scanner returns its decoded text in the result_content extra; missing data
                // or extras leave the field as it was.
                if (data != null && data.getExtras() != null) {
                    String result = data.getExtras().getString("result_content");
                    Log.e("zq", "二维码扫描结果：" + result);
                    // A null result keeps what was typed; a non-null one replaces the field's
                    // whole text rather than appending to it.
                    if (result == null) {
                        return;
                    }
                    etAddress.setText(result);
                }
            }
        }

    }
}
