/*
 * Signs a user in. onClick checks that both fields are filled, login_Parse posts them to the login
 * URL with HttpUtils, and the callback either stores the returned ids through MySqlTools and
 * closes the page or shows the server's message. The database helper and tools are created once in
 * onCreate and used only in that callback.
 */
package com.solbetor.mzl;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;
import com.solbetor.utils.ServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面：提交用户名和密码，成功后把 user_id、密码、ECS_ID 和用户名存入 Persons 表。
 */
public class Login_Activity extends Activity implements View.OnClickListener {

	private EditText mUsername;
	private EditText mPassword;
	private Button mLand;

	// 数据库
	private MySqlitehelper mySqlitehelper;
	private SQLiteDatabase writableDatabase;
	private MySqlTools mySqlTools;

	// 用于联网获取数据
	private HttpUtils loadUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_);

		mUsername = findViewById(R.id.username);
		mPassword = findViewById(R.id.password);
		mLand = findViewById(R.id.land);
		mLand.setOnClickListener(this);

		mySqlitehelper = new MySqlitehelper(this);
		// Opened once here and passed, together with its helper, to MySqlTools.
		writableDatabase = mySqlitehelper.getWritableDatabase();
		mySqlTools = new MySqlTools(mySqlitehelper, writableDatabase);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.land:
			// TextUtils.isEmpty rejects only empty text; input made only of spaces still passes.
			if (TextUtils.isEmpty(mUsername.getText())) {
				Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(mPassword.getText())) {
				Toast.makeText(this, "密码不能为空！", Toast.LENGTH_LONG).show();
			} else {
				// The password is captured as final so the callback can store it next to the
				// server's ids.
				login_Parse(mUsername.getText().toString(), mPassword.getText().toString());
			}
			break;
		}
	}

	/**
	 * 以POST方式提交用户名和密码
	 */
	private void login_Parse(final String username, final String password) {
		// Each attempt makes a new HttpUtils, so pressing the button twice sends two requests.
		loadUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);

		loadUtils.send(HttpRequest.HttpMethod.POST, ServerUtils.Login_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Every transport failure shows the same network message; msg is not shown.
				Toast.makeText(Login_Activity.this, "无法连接到网络！", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					// A response without an int code throws JSONException, which is only printed,
					// so the user sees nothing.
					int code = object.getInt("code");
					// 1 is success and 0 is failure with a message; any other code is ignored.
					if (code == 1) {
						// 登录成功：保存登录信息并关闭页面
						JSONObject data = object.getJSONObject("data");
						// user_id and ECS_ID come from data, while the password and username are
						// the typed values.
						mySqlTools.savaData(data.getString("user_id"), password, data.getString("ECS_ID"), username);
						finish();
					} else if (code == 0) {
						Toast.makeText(Login_Activity.this, object.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
