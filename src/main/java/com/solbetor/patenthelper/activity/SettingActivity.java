/*
 * Runs the settings screen: it shows the logged-in user's name from the local Persons table,
 * switches push messages on and off, checks for and downloads an app update, clears the app cache
 * and logs out. onCreate builds the views and the SQLite helper first, then seeds the push table,
 * restores the saved toggle state, and only then attaches the toggle listener, so restoring the
 * state does not fire the listener. The toggle state is kept in two places: the
 * "screen_light_togglebuttonstatus" preferences, written in onStop, and the pushType column of the
 * push table, written each time the user flips the toggle. Network and cache work run on plain
 * threads and come back to the UI thread through updataHandler or runOnUiThread.
 */
package com.solbetor.patenthelper.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.widget.NormalDialog;
import com.lc.newsclient.dialog.utils.ToastUtils;
import com.solbetor.appdata.utils.ConstantUtils;
import com.solbetor.appdata.utils.UpdataInfoUtils;
import com.solbetor.client.dialog.listener.OnBtnClickListener;
import com.solbetor.client.updata.AppVersion;
import com.solbetor.client.updata.OnUpdateListener;
import com.solbetor.client.updata.VersionManager;
import com.solbetor.mzl.About_We_Activity;
import com.solbetor.mzl.FeedbackActivity;
import com.solbetor.mzl.Login_Activity;
import com.solbetor.mzl.Personal_Activity;
import com.solbetor.mzl.R;
import com.solbetor.utils.DataCleanManager;
import com.solbetor.utils.LogUtils;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;
import com.parse.Parse;
import com.qipa.settings.togglestatus.ToggleStatus;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SettingActivity extends Activity implements OnClickListener{

	private ImageButton btnBack;
	private ImageView mPhoto_Head;
	private SharedPreferences mPreferences;
	private Editor mEditor;
	/**
	 * True until onStop has run once; while it is true, setData skips restoring the toggle from
	 * preferences.
	 */
	private boolean first;
	/**
	 * Holds the current toggle value. The listener updates it and onStop saves it.
	 */
	ToggleStatus status=new ToggleStatus();
	private Intent mIntent;
	private RelativeLayout mMy_RL;
	private RelativeLayout mClean_data;
	private RelativeLayout mCheck_updates;
	private RelativeLayout mFeedback;
	private RelativeLayout mAbout;
	private TextView mTv_phone;
	private Button mExit;
	private Bundle bundle;
	private Button mLogin;
	private TextView mClean_app_data;
	private NormalDialog dialog;
	private NormalDialog dialog_Check_Updata;
	/**
	 * The update XML location is built from the "mzl.server" system property, with a built-in
	 * default host when the property is unset.
	 */
	private String xmlPath=System.getProperty("mzl.server", "http://192.168.1.3")+"/updata/updata.xml";
	private String apkUrl,versionCode,apkDescription;
	private ToggleButton mMsg_Control;
	private BaseAnimatorSet bas_in,bas_out;
	private static String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"/51MZL/";
	private PushAgent mPushAgent;
	private String ParseId = "YOUR_PARSE_APPLICATION_ID";

	private String ParseKey = "YOUR_PARSE_CLIENT_KEY";
	private MySqlitehelper mySqlitehelper ;
	private SQLiteDatabase writableDatabase;
	private MySqlTools mySqlTools;
	/**
	 * These fields hold the columns of the last Persons row read by get_Ecs_id_Value_Db.
	 */
	String user_id_Value_Db;
	String password_Value_Db;
	String ecs_id_Value_Db;
	/**
	 * The pushType read most recently by getType.
	 */
	private int type;
	String username_Value_Db;
	/**
	 * Local JSON file that delFile removes on logout.
	 */
	String SDPATH = "/data/data/com.solbetor.mzl/jsonMzl/category.json";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must run before savaType and get_Ecs_id_Value_Db, because both lock on mySqlitehelper,
		// which initViews creates; a null lock object would throw.
		initViews();
		count_AppDataSize();
		// savaType closes writableDatabase when it finishes, so the next database call reopens it
		// through its isOpen check.
		savaType();
		// setData checks the toggle before setListener attaches the listener, so restoring the
		// saved state shows no toast and writes nothing to the push table.
		setData();
		setListener();
		get_Ecs_id_Value_Db();
	}
	private void count_AppDataSize() {
		try {
			// If the size lookup throws, the label keeps its current text.
			mClean_app_data.setText(DataCleanManager.getTotalCacheSize(getApplicationContext()).toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initViews() {

		mPushAgent = PushAgent.getInstance(this);
		btnBack = findViewById(R.id.btn_setting_back);
		mClean_app_data = findViewById(R.id.clean_app_data);
		mMy_RL=findViewById(R.id.my_rl);
		mMsg_Control=findViewById(R.id.msg_control);
		mClean_data = findViewById(R.id.clean_data);
		mCheck_updates = findViewById(R.id.checked_updata);
		mAbout = findViewById(R.id.about);
		mFeedback = findViewById(R.id.feedback);
		mTv_phone=findViewById(R.id.tv_phone);
		mExit=findViewById(R.id.exit);
		mLogin= findViewById(R.id.login);
		mLogin.setOnClickListener(this);
		mExit.setOnClickListener(this);
		mClean_data.setOnClickListener(this);
		mCheck_updates.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		mMsg_Control.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		mMy_RL.setOnClickListener(this);
		// At this point mTv_phone still holds the layout text, because the database has not been
		// read yet; onResume repeats this check after filling it.
		if (TextUtils.isEmpty(mTv_phone.getText().toString())) {
			mLogin.setVisibility(View.VISIBLE);
			mExit.setVisibility(View.GONE);
		}else{
			mExit.setVisibility(View.VISIBLE);
			mLogin.setVisibility(View.GONE);
		}
		mySqlitehelper = new MySqlitehelper(SettingActivity.this);
		// The helper and the open database are shared by every database method here, and
		// MySqlTools receives both.
		writableDatabase = mySqlitehelper.getWritableDatabase();
		mySqlTools = new MySqlTools(mySqlitehelper, writableDatabase);
	}
	

	private void setData() {
		mPreferences = getSharedPreferences("screen_light_togglebuttonstatus", Context.MODE_PRIVATE);
		 first=mPreferences.getBoolean("first", true);
		 mEditor=mPreferences.edit();
		if (!first) {
			status.screen_lightFirst = mPreferences.getBoolean("screen_lightFirst", false);
			setToggleButtonStatus(status);
		}

	}
	@Override
	protected void onResume() {
		get_Ecs_id_Value_Db();
		if (TextUtils.isEmpty(mTv_phone.getText().toString())) {
			mLogin.setVisibility(View.VISIBLE);
			mExit.setVisibility(View.GONE);
		}else{
			mExit.setVisibility(View.VISIBLE);
			mLogin.setVisibility(View.GONE);
		}
		super.onResume();
	}
	private void get_Ecs_id_Value_Db() {  
    	// All database methods lock on the same helper, so a read never overlaps an update or a
    	// close.
    	synchronized (mySqlitehelper) {
    		// savaType and updataType close the database, so each method reopens it before
    		// querying.
    		if (!writableDatabase.isOpen()) {
    			writableDatabase = mySqlitehelper.getWritableDatabase();
			}
    		Cursor cursor =  writableDatabase.query("Persons", null, null, null,null,null,null,null);
			LogUtils.e("--数据库", cursor.getCount()+"");
    		try {
    			if(cursor.getCount()>0){
    				// Every row overwrites the fields, so the last row wins. With no rows, the
    				// label keeps its previous text, and the login and exit buttons follow that
    				// text.
    				while(cursor.moveToNext()){
    					user_id_Value_Db=cursor.getString(cursor.getColumnIndex("user_id"));
    					password_Value_Db=cursor.getString(cursor.getColumnIndex("password"));
    					ecs_id_Value_Db=cursor.getString(cursor.getColumnIndex("ecs_id"));
    					username_Value_Db=cursor.getString(cursor.getColumnIndex("username"));
    					mTv_phone.setText(username_Value_Db);
    				}
    			}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				cursor.close();
			}
		}
    }
	public void savaType(){
		synchronized (mySqlitehelper) {
    		if (!writableDatabase.isOpen()) {
    			writableDatabase = mySqlitehelper.getWritableDatabase();
			}
    		Cursor cursor =  writableDatabase.query("push", null, null, null,null,null,null,null);
    		try {
    			// The push table is seeded only once, with a single row whose pushType is 0 (off).
    			if(cursor.getCount()>0){
    				return;
    			}else{
    				ContentValues cv = new ContentValues();
    				cv.put("pushType",0);
    				writableDatabase.beginTransaction();
    				writableDatabase.insert("push", null, cv);
    				writableDatabase.setTransactionSuccessful();
    				writableDatabase.endTransaction();
    			}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				cursor.close();
				// Closing here is why the other methods check isOpen before querying.
				writableDatabase.close();
			}
		}
	}
	public void updataType(int type){
		synchronized (mySqlitehelper) {
    		if (!writableDatabase.isOpen()) {
    			writableDatabase = mySqlitehelper.getWritableDatabase();
			}
    		Cursor cursor =  writableDatabase.query("push", null, null, null,null,null,null,null);
    		// On an empty push table nothing is updated.
    		if(cursor.getCount()>0){
    			try {
    				ContentValues values = new ContentValues();
    				values.put("pushType", type);
    				// Only the row whose _id is "1" changes, which matches the single row that
    				// savaType seeds.
    				writableDatabase.update("push", values, "_id=?", new String[]{"1"});
    				// Re-reads the value into the type field while the lock is still held. The
    				// lock can be taken again because Java monitors are reentrant.
    				getType();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					cursor.close();
					writableDatabase.close();
				}
    		}
		}
	}
	public void getType(){
		synchronized (mySqlitehelper) {
    		if (!writableDatabase.isOpen()) {
    			writableDatabase = mySqlitehelper.getWritableDatabase();
			}
    		Cursor cursor =  writableDatabase.query("push", null, null, null,null,null,null,null);
			LogUtils.e("--数据库", cursor.getCount()+"");
			try {
				if(cursor.getCount()>0){
					while(cursor.moveToNext()){
						// With several rows the last one decides, for example rows 0 then 1 leave
						// type at 1.
						type =cursor.getInt(cursor.getColumnIndex("pushType"));
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				cursor.close();
			}
		}
	}
	
	public void setToggleButtonStatus(ToggleStatus data) {
		// setChecked fires the change listener only if one is already attached. Called from
		// setData in onCreate, it runs before setListener, so only the push agent is switched
		// here.
		mMsg_Control.setChecked(data.screen_lightFirst);
		if (mMsg_Control.isChecked()) {
				//打开推送功能
			mPushAgent.enable();
		}else{
			//关闭推送功能
			mPushAgent.disable();
			
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Marks that the first run is done, so the next onCreate restores the toggle from these
		// preferences.
		if (first) {
			mEditor.putBoolean("first", false);
		}
		// commit writes synchronously. status holds whatever the listener last recorded.
		mEditor.putBoolean("screen_lightFirst", status.screen_lightFirst);
		mEditor.commit();
	}
	private void getStatus(ToggleStatus data) {
		mMsg_Control.setChecked(data.screen_lightFirst);

	}
	
	private void setListener() {
		mMsg_Control.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Recording the value in status lets onStop save it.
				status.setScreen_lightFirst(isChecked);
				if (mMsg_Control.isChecked()) {
					//打开推送功能
					Toast.makeText(getApplicationContext(), "开启消息推送功能", Toast.LENGTH_LONG).show();
					// Writes 1 for on and 0 for off into the push row, then enables or disables
					// the push agent.
					updataType(1);
					 mPushAgent.enable();
				}else{
					//关闭推送功能
					Toast.makeText(getApplicationContext(), "关闭消息推送功能", Toast.LENGTH_LONG).show();
					updataType(0);
					 mPushAgent.disable();
				}
				
			}
		});
	}
    private void init_Parse() {
		Parse.initialize(this, ParseId, ParseKey); 
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting_back:
			finish();
			break;
		case R.id.my_rl:
			if (TextUtils.isEmpty(mTv_phone.getText().toString())) {
				Toast.makeText(SettingActivity.this, "您还没有登陆哦！", Toast.LENGTH_LONG).show();
			}else{
				mIntent=new Intent(this,Personal_Activity.class);
				startActivity(mIntent);
				finish();
			}
			break;
		case R.id.feedback:
			Intent	intent = new Intent(this,FeedbackActivity.class);
			startActivity(intent);
		break;
		case R.id.checked_updata:
			app_Updata();
			break;
		case R.id.clean_data:
			clean_Data();
			break;
		case R.id.about:
			mIntent=new Intent();
			mIntent.setClass(this, About_We_Activity.class);
			startActivity(mIntent);
			finish();
			break;
		case R.id.exit:
			// mPreferences now points at "config", but mEditor still edits the toggle preferences,
			// so onStop keeps saving the toggle there.
			mPreferences=getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.remove("isFirst");
			editor.remove("interest");
			editor.remove("account");
			editor.commit();
			// Logout clears the three "config" keys, runs mySqlTools.delete() and removes the
			// local JSON file, then closes the screen.
			mySqlTools.delete();
			delFile(SDPATH);
			finish();
			break;
		case R.id.login:
			mIntent=new Intent();
			mIntent.setClass(this, Login_Activity.class);
			startActivity(mIntent);
			finish();
			break;
		default:
			break;
		}
	}
	
	public  void delFile(String fileName){
		File file = new File(fileName);
		// A missing path or a directory is left alone.
		if(file.isFile()){
			file.delete();
		}
		// The logout toast appears whether or not a file was deleted.
		Toast.makeText(getApplicationContext(), "成功退出当前账号", Toast.LENGTH_LONG).show();
	}
	private void app_Updata() {
		final ProgressDialog proDia = new ProgressDialog(this);
		proDia.setMessage("正在检查服务器版本 . . .");
		proDia.onStart();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The thread waits 6 seconds before the request, and the connection then has
					// its own 6-second connect timeout, so the progress dialog stays up for at
					// least that wait.
					Thread.sleep(6000);
				URL url = new URL(xmlPath);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(6000);
				InputStream is = connection.getInputStream();
				// The parsed version fields are stored in the activity fields that updata_Ready
				// reads later on the UI thread.
				AppVersion info = UpdataInfoUtils.getUpdataInfo(is);
				apkUrl = info.getApkUrl();
				versionCode = info.getVersionCode();
				apkDescription = info.getDescription();
				is.close();
				connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					proDia.dismiss();
					Message msg = new Message();
					msg.what = ConstantUtils.UPDATA_UI;
					updataHandler.sendMessage(msg);
				}
			}
		}).start();
		proDia.show();
	}

	/**
	 * This handler is created when the activity object is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler updataHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ConstantUtils.UPDATA_UI:
				updata_Ready();
				break;
			}
		}
	};
	
	private void updata_Ready() {
			AppVersion version = new AppVersion();
			// The failure toast appears only when all three fields are still null. These fields
			// are never cleared, so after an earlier successful fetch, a later failed one goes
			// ahead with the old values.
			if (versionCode == null && apkUrl == null && apkDescription == null) {
				Toast.makeText(getApplicationContext(), "请求失败，请重试！", Toast.LENGTH_LONG).show();
				return;
			}
			version.setApkUrl(apkUrl);
			version.setFileName("设置测试");
			// The download folder is created on external storage if it does not exist, and its
			// path goes to the version object.
			File file = new File(imgPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			version.setFilePath(file+"");
			version.setVersionCode(versionCode);
			// VersionManager compares versionCode and reports back through hasNewVersion. The
			// download events are shown as toasts.
			final VersionManager manager = VersionManager.getInstance(this,version);
			manager.setOnUpdateListener(new OnUpdateListener() {

				@Override
				public void onSuccess() {
					Toast.makeText(SettingActivity.this, "下载成功等待安装", Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(String msg) {
					Toast.makeText(SettingActivity.this, "更新失败"+msg, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onDownloading() {
					Toast.makeText(SettingActivity.this, "正在下载...", Toast.LENGTH_LONG).show();
				}

				@Override
				public void hasNewVersion(boolean has) {
					
					// When a newer version exists, the description fetched earlier is shown in a
					// two-button dialog. The left button only dismisses it, and the right one
					// starts the download.
					if (has) {
						dialog_Check_Updata = new NormalDialog(SettingActivity.this);
						dialog_Check_Updata.title("发现新版本，建议您立即更新！").titleTextSize(19).content(apkDescription).style(NormalDialog.STYLE_TWO).btnNum(2)
						.btnText("暂不更新","立即更新").showAnim(bas_in).dismissAnim(bas_out).show();
						dialog_Check_Updata.setOnBtnClickL(new OnBtnClickListener(){

							@Override
							public void onBtnClick() {
								ToastUtils.showShort(getApplicationContext(), "暂不更新");
								dialog_Check_Updata.dismiss();
							}},new OnBtnClickListener(){

								@Override
								public void onBtnClick() {
									manager.downLoad();
									dialog_Check_Updata.dismiss();
									
								}
						});
					}else {
						Toast.makeText(SettingActivity.this, "暂时没有新版本！", Toast.LENGTH_LONG).show();
					}

				}
			});

			// 检查更新
			manager.checkUpdateInfo();	
	}
	private void clean_Data() {
		dialog = new NormalDialog(this);
		try {
			String result = DataCleanManager.getTotalCacheSize(getApplicationContext()).toString();
		    // Keeps the text before the first "K" and parses it, for example "12.5KB" gives 12.5
		    // and shows the confirm dialog. Text without a "K" makes indexOf return -1, substring
		    // throws, and the generic catch means no toast and no dialog appear.
		    String	result_data =result.substring(0, result.indexOf("K"));
			Float app_data = Float.parseFloat(result_data);
			// A size of zero or less counts as no cache.
			if (app_data<0||app_data==0) {
				Toast.makeText(this, "暂无缓存！", Toast.LENGTH_LONG).show();
			}else {
				dialog.content("确定删除当前用的现有缓存吗？").style(NormalDialog.STYLE_TWO).btnNum(2).btnText("取消","确定")
				.showAnim(bas_in).dismissAnim(bas_out).show();
				dialog.setOnBtnClickL(
				new OnBtnClickListener(){

					@Override
					public void onBtnClick() {
						dialog.dismiss();
					}},new OnBtnClickListener(){
					@Override
					public void onBtnClick() {
						final ProgressDialog proDia = new ProgressDialog(SettingActivity.this);
						proDia.setMessage("正在清理缓存...");
						proDia.onStart();
						// Clearing runs off the UI thread. The toast and the recount go through
						// runOnUiThread, and any exception from clearing is dropped silently.
						new Thread() {
							public void run() {
								try {
									
									DataCleanManager.clearAllCache(getApplicationContext());
									runOnUiThread(() -> ToastUtils.showShort(getApplicationContext(), "缓存清理成功！"));
								} catch (Exception e) {
								}finally{
									proDia.dismiss();
									// Recounts in finally, so the size label is refreshed even
									// when clearing fails.
									runOnUiThread(() -> count_AppDataSize());
								}
							};
						}.start();
							proDia.show();
							dialog.dismiss();
					}
				});
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
