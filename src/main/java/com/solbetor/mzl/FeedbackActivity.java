/*
 * Takes feedback text and hands it to a mail app through a mailto intent, then closes right after
 * launching it.
 */
package com.solbetor.mzl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 意见反馈：服务器没有反馈接口，反馈内容以邮件发到公司邮箱
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

	private EditText mContent;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mContent = findViewById(R.id.feedback_content);
		mSubmit = findViewById(R.id.feedback_submit);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String content = mContent.getText().toString();
		// Empty input only shows a toast and keeps the page open.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入您的意见", Toast.LENGTH_SHORT).show();
			return;
		}
		// ACTION_SENDTO with a mailto URI limits the choice to email apps. startActivity throws
		// ActivityNotFoundException if none is installed.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.company_mail)));
		intent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(intent);
		// Finishing does not wait for the mail to be sent.
		finish();
	}
}
