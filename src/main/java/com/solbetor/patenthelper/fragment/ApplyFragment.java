/*
 * Drives a patent application form whose fields are a patent type and an industry, both picked
 * from action-sheet dialogs, plus a typed description, phone and name. On creation it fetches the
 * category list over HTTP and saves each entry to the local SQLite table cat_list, and the
 * industry picker reads names back from that table. Submitting validates the fields, looks up the
 * cat_id for the chosen name, then on a worker thread reads the stored login row from Persons and
 * posts the form. Responses are parsed into the shared fields code, message and data, which steer
 * Handler messages for success, failure or not-logged-in. A code of -1 triggers one resend
 * carrying user_id and password, guarded by flag.
 */
package com.solbetor.patenthelper.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solbetor.mzl.Login_Activity;
import com.solbetor.mzl.R;
import com.solbetor.utils.CommonUtils;
import com.solbetor.utils.LogUtils;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;
import com.solbetor.utils.ServerUtils;
import com.zf.iosdialog.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyFragment extends Fragment implements View.OnClickListener {

	private BaseAnimatorSet bas_in;
	private BaseAnimatorSet bas_out;
	private TextView mSelectIndustry;
	private EditText mApplication_Description, mUser_Phone, mUser_Name;
	private Button btnApply;
	private LinearLayout rlIndustry, rlinvention_Patent;
	private TextView tv_Invention_Patent, tvSubtitle;

	private MySqlitehelper mySqlitehelper;
	private SQLiteDatabase writableDatabase;
	private MySqlTools mySqlTools;
	private HttpUtils loadUtils;
	/**
	 * Status of the most recently parsed response, shared by both HTTP callbacks: 1 means success,
	 * 0 failure, and -1 (on submit) asks for a resend with credentials.
	 */
	int code;
	String message = null;
	String data;
	String cat_name, ecs_id_Value, ecs_id_Value_Db, user_id_Value_Db,
			password_Value_Db;
	int cat_id;

	/**
	 * Id sent as cat_id on submit; query_Cat_List_Data sets it from the chosen industry name, and
	 * getcatlistData also overwrites it with the last row it reads.
	 */
	int cat_id_Db;
	String cat_name_Db;
	/**
	 * Distinct category names in query order; it is never cleared, so each refresh only appends
	 * names not yet present.
	 */
	List<String> list = new ArrayList<String>();
	String[] str = new String[] {};
	String[] SelectIndustry_StringItems;
	String tv_Cat_Name;
	String[] invention_Patent_StringItems = new String[] { "发明专利", "实用新型",
			"外观设计" };
	String invention_Patent_Title = "请选择专利所属类别";
	String mSelectIndustry_Title = "请选择专利所属行业";
	String filePath = Environment.getExternalStorageDirectory() + "/json";
	ProgressDialog proDia;

	// 提交成功Handler
	private Handler query_Success_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				proDia.dismiss();
				NormalDialogOneBtn(message);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * False on a first submission, which sends null user_id and password; set true when the server
	 * answers -1 so the single retry includes them, and reset to false on success.
	 */
	Boolean flag = false;

	// 没有登录Handler结束进度条并弹出吐司
	private Handler no_Login_Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				proDia.dismiss();
				Toast.makeText(getActivity(), "您还没有登录哦!", Toast.LENGTH_LONG)
						.show();

				Intent intent = new Intent();
				intent.setClass(getActivity(), Login_Activity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	// 解析服务器返回json数据
	private void jsonData(String result) {
		// Reset first so unparseable text leaves code at 0, which callers treat as failure; if
		// "code" parses but a later key is missing, message and data keep their previous values.
		code = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			code = jsonObject.getInt("code");
			message = jsonObject.getString("message");
			data = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 解析获取类别列表Json数据
	private void get_CatList_Json(String result) {
		try {
			// Expects data to be an array of objects with cat_id and cat_name; rows are saved one
			// by one, so a parse error midway keeps the rows already saved.
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				cat_id = jsonObject.getInt("cat_id");
				cat_name = jsonObject.getString("cat_name");

				mySqlTools.savaCat_List_Data(cat_id, cat_name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getcatlistData() {
		// All database access locks on the helper because it happens on both the UI thread and the
		// submission thread; a closed handle is reopened before use.
		synchronized (mySqlitehelper) {
			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			Cursor cursor = writableDatabase.query("cat_list", null, null,
					null, null, null, null, null);
			LogUtils.e("--数据库", String.valueOf(cursor.getCount()));

			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						cat_id_Db = cursor.getInt(cursor
								.getColumnIndex("cat_id"));
						cat_name_Db = cursor.getString(cursor
								.getColumnIndex("cat_name"));
						boolean isContains = list.contains(cat_name_Db);
						// The contains check stops repeated taps on the industry row from adding
						// duplicate names.
						if (!isContains) {
							list.add(cat_name_Db);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_apply, container, false);
		init(root);

		// Asynchronous; its success callback fills cat_list, which the industry picker reads
		// later.
		get_Cat_List();

		mySqlitehelper = new MySqlitehelper(getActivity());
		writableDatabase = mySqlitehelper.getWritableDatabase();
		mySqlTools = new MySqlTools(mySqlitehelper, writableDatabase);

		rlIndustry.setOnClickListener(this);
		rlinvention_Patent.setOnClickListener(this);
		btnApply.setOnClickListener(this);

		// 设置内容
		setContent();
		return root;
	}

	private void init(View root) {
		tvSubtitle = root.findViewById(R.id.tv_fragment_apply_subtitle);
		btnApply = root.findViewById(R.id.btn_fragment_apply_ensure);
		rlIndustry = root.findViewById(R.id.rl_fragment_apply_industry);
		rlinvention_Patent = root.findViewById(R.id.rl_fragment_invention_patent);
		tv_Invention_Patent = root.findViewById(R.id.invention_Patent);
		mSelectIndustry = root.findViewById(R.id.selectIndustry);
		mApplication_Description = root.findViewById(R.id.application_description);
		mUser_Phone = root.findViewById(R.id.user_phone);
		mUser_Name = root.findViewById(R.id.user_name);
	}

	private void setContent() {
		// The span offsets depend on this exact text: 5–8 covers "76%" and 15–18 covers "31%" (end
		// exclusive), so editing the text means recomputing them.
		String text = "成功率高达76%，高出行业平均31%";
		int color = getResources().getColor(R.color.highlight_yello);
		SpannableString spannableTxt = new SpannableString(text);
		spannableTxt.setSpan(new ForegroundColorSpan(color), 5, 8,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableTxt.setSpan(new ForegroundColorSpan(color), 15, 18,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tvSubtitle.setText(spannableTxt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 专利类别弹出框响应事件
		case R.id.rl_fragment_invention_patent:
			ActionSheetDialog(invention_Patent_StringItems,
					invention_Patent_Title, tv_Invention_Patent);
			break;

		// 选择分类
		case R.id.rl_fragment_apply_industry:

			// Refresh list from cat_list before building the dialog items, so categories saved
			// since the last tap appear.
			getcatlistData();

			SelectIndustry_StringItems = new String[list.size()];
			SelectIndustry_StringItems = list.toArray(SelectIndustry_StringItems);
			mySqlTools.getcatlistData(cat_id, cat_name);

			// Only the chosen name is stored, in mSelectIndustry; its id is looked up by name at
			// submit time.
			ActionSheetDialog(SelectIndustry_StringItems,
					mSelectIndustry_Title, mSelectIndustry);
			break;

		// 提交申请按钮事件
		case R.id.btn_fragment_apply_ensure:
			// Checks run in order, and the first failing one shows its toast and ends the
			// submission.
			if (TextUtils.isEmpty(tv_Invention_Patent.getText())) {
				Toast.makeText(getActivity(), "专利类型不能为空！", Toast.LENGTH_LONG).show();
				break;
			}
			if (TextUtils.isEmpty(mSelectIndustry.getText())) {
				Toast.makeText(getActivity(), "专利所属行业不能为空！",Toast.LENGTH_LONG).show();
				break;
			}
			if (TextUtils.isEmpty(mApplication_Description.getText())) {
				Toast.makeText(getActivity(), "请对您的专利作简单描述！",Toast.LENGTH_LONG).show();
				break;
			}
			if (TextUtils.isEmpty(mUser_Phone.getText())) {
				Toast.makeText(getActivity(), "联系号码是我们联系您的唯一方式哦！！", Toast.LENGTH_LONG).show();
				break;
			}
			if (!CommonUtils.isMobile(mUser_Phone.getText().toString())) {
				Toast.makeText(getActivity(), "请输入合法的手机号！",Toast.LENGTH_LONG).show();
				break;
			}
			if (TextUtils.isEmpty(mUser_Name.getText())) {
				Toast.makeText(getActivity(), "申请人还没有填写哦！",Toast.LENGTH_LONG).show();
				break;
			}

			// 提交表单
			query_Cat_List_Data();
			register_Progress();
			break;
		}

	}

	// 获取类别列表
	private void get_Cat_List() {
		loadUtils = new HttpUtils();
		loadUtils.send(HttpRequest.HttpMethod.GET, ServerUtils.Cat_List,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), "无法连接网络！", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						jsonData(responseInfo.result);

						if (code == 1) {
							get_CatList_Json(data);
						}
						if (code == 0) {
							Toast.makeText(getActivity(), "您的网络有问题!", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
	}

	// 弹出的系统对话框
	private void ActionSheetDialog(final String[] strItems, String strTitle,
			final TextView tv) {
		// The tapped position indexes strItems directly, so the items shown and the array must be
		// the same.
		final ActionSheetDialog dialog = new ActionSheetDialog(getActivity(),
				strItems, null);
		dialog.title(strTitle).titleTextSize_SP(15f).show();
		dialog.setOnOperItemClickL(new OnOperItemClickL() {
			@Override
			public void onOperItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv.setText(strItems[position]);
				dialog.dismiss();
			}
		});
	}

	// 点击提交按钮弹出进度条
	private void register_Progress() {
		proDia = new ProgressDialog(getActivity());
		proDia.setMessage("正在提交，请稍后 . . .");
		// The worker reads Persons and calls apply_Parse, whose callbacks dismiss this dialog.
		proDia.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					get_Ecs_id_Value_Db();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		proDia.show();
	}

	// 申请专利
	private void apply_Parse(String ecs_id_Value, String user_id_Value_Db,
			String password_Value_Db) {
		loadUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter("zl_type", tv_Invention_Patent.getText()
				.toString());
		// If no cat_list row matched the chosen name, this sends whatever cat_id_Db already held
		// (0 initially).
		params.addBodyParameter("cat_id", String.valueOf(cat_id_Db));
		params.addBodyParameter("zl_desc", mApplication_Description.getText()
				.toString());
		params.addBodyParameter("mobile", mUser_Phone.getText().toString());
		params.addBodyParameter("real_name", mUser_Name.getText().toString());
		params.addBodyParameter("ECS_ID", ecs_id_Value);
		params.addBodyParameter("user_id", user_id_Value_Db);
		params.addBodyParameter("password", password_Value_Db);

		loadUtils.send(HttpRequest.HttpMethod.POST, ServerUtils.Apply_Url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						proDia.dismiss();
						Toast.makeText(getActivity(), "无法连接网络！", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						jsonData(responseInfo.result);
						// Dispatch on code: 0 posts what=0 to the fail handler, 1 posts what=1 to
						// the success handler, which shows the server message, and -1 retries
						// once.
						if (code == 0) {
							Message msg = new Message();
							msg.what = 0;
							goods_Search_Fail_Handler.sendMessage(msg);
						}
						if (code == 1) {
							Message msg = new Message();
							msg.what = 1;
							goods_Search_Success_Handler.sendMessage(msg);
							// Reset so the next submission starts again without credentials.
							if (flag) {
								flag = false;
							}
						}
						// On a second -1 flag is already true, so no further retry happens and,
						// with the progress dialog dismissed, the user sees nothing more.
						if (code == -1) {
							proDia.dismiss();
							if (!flag) {
								flag = true;
								// This resend runs on the callback thread rather than a new
								// worker, and now passes user_id and password because flag is
								// true.
								get_Ecs_id_Value_Db();
							}
						}
					}
				});
	}

	// 查询提交表单的cat_id和cat_name的值
	public void query_Cat_List_Data() {
		synchronized (mySqlitehelper) {
			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			// The typed text of the industry view is the lookup key; with several matching rows
			// the last one wins, and with none cat_id_Db is left unchanged.
			tv_Cat_Name = mSelectIndustry.getText().toString();

			Cursor cursor = writableDatabase.rawQuery("select cat_id, cat_name "
					+ "from cat_list where cat_name = ?", new String[] { tv_Cat_Name });

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					cat_id_Db = cursor.getInt(cursor
							.getColumnIndex("cat_id"));
					cat_name_Db = cursor.getString(cursor
							.getColumnIndex("cat_name"));

				}
			}
			cursor.close();
		}
	}

	// 申请成功后弹出的对话框
	private void NormalDialogOneBtn(String msg) {

		// Shows the server's message from the last parsed response, with a single confirm button.
		final AlertDialog dialog = new AlertDialog(getActivity()).builder()
				.setMsg(msg)
				.setNegativeButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		dialog.show();
	}

	/**
	 * Both this and the next handler receive messages posted from apply_Parse's response callback.
	 */
	private Handler goods_Search_Success_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				proDia.dismiss();
				NormalDialogOneBtn(message);
				break;
			}
		};
	};

	private Handler goods_Search_Fail_Handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				proDia.dismiss();
				Toast.makeText(getActivity(), "申请失败", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	// 读取本地登录信息后提交申请
	private void get_Ecs_id_Value_Db() {
		synchronized (mySqlitehelper) {
			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			Cursor cursor = writableDatabase.query("Persons", null, null, null,
					null, null, null, null);
			LogUtils.e("--数据库", String.valueOf(cursor.getCount()));

			try {
				if (cursor.getCount() > 0) {
					// Every row in Persons triggers its own apply_Parse call, so one stored login
					// gives one submission and several give several.
					while (cursor.moveToNext()) {
						user_id_Value_Db = cursor.getString(cursor
								.getColumnIndex("user_id"));
						password_Value_Db = cursor.getString(cursor
								.getColumnIndex("password"));
						ecs_id_Value_Db = cursor.getString(cursor
								.getColumnIndex("ecs_id"));
						if (!flag) {
							apply_Parse(ecs_id_Value_Db, null, null);
						} else {
							apply_Parse(ecs_id_Value_Db, user_id_Value_Db,
									password_Value_Db);
						}
					}
				}
				// An empty Persons table means no stored login, so the main thread is told to
				// redirect to the login screen.
				if (cursor.getCount() == 0) {
					proDia.dismiss();
					Message msg = new Message();
					msg.what = 2;
					no_Login_Handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}

}
