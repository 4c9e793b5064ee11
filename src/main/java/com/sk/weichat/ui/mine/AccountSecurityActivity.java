/*
 * Shows the account security screen: the user's phone number without its area code, plus entries
 * that open the login password reset, pay password change, Google binding and ID unbinding
 * screens. initView wires every clickable view to this activity's single onClick, which picks the
 * target screen by view id.
 */
package com.sk.weichat.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.login.ForgetPassWordActivity;
import com.sk.weichat.ui.mine.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.util.PreferenceUtils;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    /**
     * Each click reuses this field to hold the intent it starts, and it carries no state between
     * clicks.
     */
    private Intent intent;

    private Switch switchGoogle;
    private TextView tvPhone, tvChangeLoginPwd, tvPayPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        context = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText("账户安全");

        tvPhone = (TextView) findViewById(R.id.tvPhone);

        switchGoogle = (Switch) findViewById(R.id.switchGoogle);
        tvChangeLoginPwd = (TextView) findViewById(R.id.tvChangeLoginPwd);
        tvPayPassword = (TextView) findViewById(R.id.tvPayPassword);

        tvChangeLoginPwd.setOnClickListener(this);
        tvPayPassword.setOnClickListener(this);
        switchGoogle.setOnClickListener(this);

        // The area code is read from the "areCode" preference, falls back to 86 when none is
        // stored, and is compared as a digit string.
        String areaCodeStr = String.valueOf(PreferenceUtils.getInt(this, "areCode", 86));
        String Phone = coreManager.getSelf().getTelephone();
        // Strips a leading area code so only the local number shows: with code 86, "8612345"
        // becomes "12345", while a number not starting with 86 is shown unchanged.
        if(Phone.startsWith(areaCodeStr)) {
            Phone = Phone.substring(areaCodeStr.length());
        }
        tvPhone.setText(Phone);

        findViewById(R.id.ll_un_binding).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvChangeLoginPwd:
                intent = new Intent(context, ForgetPassWordActivity.class);
                // ForgetPassWordActivity is reused here with the TAG extra set to RESET.
                intent.putExtra("TAG", "RESET");
                startActivity(intent);
                break;
            case R.id.tvPayPassword:
                intent = new Intent(context, ChangePayPasswordActivity.class);
                startActivity(intent);
                break;
            // Tapping the switch binds nothing here and only opens BindGoogleActivity.
            case R.id.switchGoogle:
                intent = new Intent(context, BindGoogleActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_un_binding://解除绑定ID
                intent = new Intent(context, UnbindIdActivity.class);
                startActivity(intent);
                break;
        }
    }
}
