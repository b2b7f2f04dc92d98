/*
 * Shows a static layout whose back button only finishes the activity.
 */
package com.solbetor.mzl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于我们：公司名称、电话、邮箱、地址
 */
public class About_We_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adout__we_);
		findViewById(R.id.btn_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
