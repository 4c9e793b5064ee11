/*
 * Shows one withdrawal record's details, all read from string extras on the launching intent, with
 * no network request. Amount and fee are passed through NumUtils.big and suffixed with the coin
 * name, and the status code is mapped to a label.
 */
package com.sk.weichat.ui.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.NumUtils;

public class WithDrawRecordDetailActivity extends BaseActivity {

    private TextView tvAmount,tvStatus,tvAddress,tvFee,tvTime,tvRemark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_draw_record_detail);
        initView();
    }

    private void initView() {
((TextView)findViewById(R.id.tv_title_center)).setText("提现详情");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAmount=findViewById(R.id.tvAmount);
        tvStatus=findViewById(R.id.tvStatus);
        tvAddress=findViewById(R.id.tvAddress);
        tvFee=findViewById(R.id.tvFee);
        tvTime=findViewById(R.id.tvTime);
        tvRemark=findViewById(R.id.tvRemark);
        // Every value is a string extra, so the caller must pass each field, status included, as a
        // String.
        String coinName=getIntent().getStringExtra("coinName");
        String createTime=getIntent().getStringExtra("createTime");
        String status=getIntent().getStringExtra("status");
        String totalAmount=getIntent().getStringExtra("totalAmount");
        String fee=getIntent().getStringExtra("fee");
        String address=getIntent().getStringExtra("address");
        String remark=getIntent().getStringExtra("remark");

        tvAmount.setText(NumUtils.big(totalAmount)+coinName);
        tvAddress.setText(address);
        tvFee.setText(NumUtils.big(fee)+coinName);
        tvTime.setText(createTime);
        tvRemark.setText(remark);
        // Status "1" shows completed and "2" shows failed. Any other value, including a missing
        // extra, shows under review.
        if("1".equals(status)){
            tvStatus.setText("已完成");
        }else if("2".equals(status)){
            tvStatus.setText("失败");
        }else{
            tvStatus.setText("审核中");
        }

    }
}
