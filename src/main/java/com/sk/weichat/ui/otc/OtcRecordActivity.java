/*
 * Screen that only sets its layout on creation.
 */
package com.sk.weichat.ui.otc;

import android.os.Bundle;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;

public class OtcRecordActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otc_record);

	}

}
