/*
 * Hosts three tab fragments switched by a RadioGroup, and opens the settings screen from one
 * button. Each tab change builds a new fragment and replaces the content container, so a
 * fragment's state is not kept when the user switches away.
 */
package com.solbetor.mzl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.solbetor.patenthelper.activity.SettingActivity;
import com.solbetor.patenthelper.fragment.ApplyFragment;
import com.solbetor.patenthelper.fragment.OtherFragment;
import com.solbetor.patenthelper.fragment.QueryFragment;

/**
 * 主界面：专利查询、专利申请、其他业务三个标签页，右上角进入设置。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		RadioGroup rgTabs = findViewById(R.id.rg_main_tabContainer);
		// The listener is set before the check call below, so that initial check already fires
		// onCheckedChanged and loads the first fragment.
		rgTabs.setOnCheckedChangeListener(this);
		findViewById(R.id.tv_main_setting).setOnClickListener(this);
		// 默认显示专利查询
		rgTabs.check(R.id.btn_main_query);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Fragment fragment;
		switch (checkedId) {
		case R.id.btn_main_apply:
			fragment = new ApplyFragment();
			break;
		case R.id.btn_main_other:
			fragment = new OtherFragment();
			break;
		// Covers the query tab and any other id.
		default:
			fragment = new QueryFragment();
			break;
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_content, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		// Only one view registers this listener, so any click here opens settings.
		startActivity(new Intent(this, SettingActivity.class));
	}
}
