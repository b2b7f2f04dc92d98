/*
 * Profile screen that reads the stored login row from the SQLite "Persons" table on a worker
 * thread, sends it to the user-center service with xUtils HttpUtils, and fills the nickname, phone
 * and interest-tag views from the JSON reply. Interest tags live in two grids: the chosen
 * categories in a drag-and-drop grid, rebuilt from a cached category JSON file written after each
 * successful profile load, and the remaining service categories from the bundled catlist.json
 * asset. Tapping a service item moves it into the chosen list. Saving joins the chosen titles,
 * collects their unique ids and posts them with the nickname. The shared isLogin flag picks which
 * credentials each request carries, and the shared progress dialog pro is dismissed from many of
 * these paths.
 */
package com.solbetor.mzl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanmeren.app.common.entity.TitleEntity;
import cn.lanmeren.app.common.util.FileTools;
import cn.lanmeren.app.ui.adapter.DragDropGridAdapter;
import cn.lanmeren.app.ui.adapter.ServiceColumnAdapter;
import cn.lanmeren.app.ui.custom.pdgrid.PagedDragDropGrid;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solbetor.patenthelper.activity.SettingActivity;
import com.solbetor.utils.LogUtils;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;
import com.solbetor.utils.ServerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Personal_Activity extends Activity implements View.OnClickListener {

    /**
     * Log tag used by the first-run and later-run branches of the delayed profile update in
     * uCenter_Parse.
     */
    protected static final String tag = "WelcomeActivity";
    /**
     * 退出按钮
     */
    private Button mExit;
    /**
     * 个人中心返回按钮
     */
    private ImageButton btnBack;
    /**
     * 帮客名称
     */
    private TextView mTv_account;
    /**
     * 设置自己的昵称dialog帮助框
     */
    private LinearLayout mDialog_Help;
    /**
     * 点击类型box
     */
    private LinearLayout mLy_Checked_Box;
    /**
     * dialog帮助框布局点击响应
     */
    private LinearLayout mDialog_Layout;
    /**
     * 保存数据
     */
    private TextView mSaveData;
    /**
     * 手机帐号
     */
    private TextView mEd_phone;
    /**
     * 个人资料界面手机号md中parent的layout
     */
    private RelativeLayout mRl_My;
    /**
     * 兴趣gdv
     */
    GridView gridView;
    /**
     * 个人资料界面兴趣标签OD中parent的layout
     */
    private RelativeLayout mRl_interest;
    /**
     * dialog帮助框交互
     */
    private Button mCancel_btn, mConfirm_btn;
    /**
     * 帖子个人资料兴趣标签
     */
    private TextView mEd_interest;
    /**
     * 输入框
     */
    private EditText mEdittext;
    /**
     * 自定义昵称输入框文本框
     */
    private EditText mEdittext_tip;
    /**
     * Profile values below are filled by jsonData_Value from the server's data object and read by
     * the UI updates in uCenter_Parse.
     */
    private Intent mIntent;
    private String account, interest;
    private SharedPreferences.Editor editor;
    /**
     * Read from the "config" preferences in onCreate with a default of true; the delayed update in
     * uCenter_Parse branches on it, and that update writes true back to the preferences but not to
     * this field.
     */
    boolean isFirst;
    SharedPreferences sharedPreferences;
    /**
     * Replaced with a new HttpUtils instance on every request in uCenter_Fix and uCenter_Parse.
     */
    private HttpUtils loadUtils;
    int user_id;
    int cat_id;
    /**
     * Result code of the last parsed server reply: 1 is handled as success, 0 as failure and -1 as
     * a request to resend with user_id and password. jsonData resets it to 0 before parsing, so a
     * reply that is not JSON is handled like a failure.
     */
    int code;
    /**
     * Scratch holder for each chosen title's id while the save handler fills Good_Id_Arr.
     */
    String Good_Id;
    String user_name, alias, category, cat_name;
    String data;
    String interestStr;
    /**
     * Toast提示
     */
    private Toast mToast;
    /**
     * Set by jsonData from the reply's "message" key; only logged.
     */
    String message;

    /**
     * These four hold the columns of the last row read from "Persons"; both database readers
     * overwrite them on every row, so after the loop they reflect the final row.
     */
    String ecs_id_Value_Db;
    String user_id_Value_Db;
    String password_Value_Db;
    String username_Value_Db;

    /**
     * Opened in initViews and reopened by the database readers if it was closed; both readers lock
     * on mySqlitehelper, so the two worker threads never query at the same time.
     */
    private SQLiteDatabase writableDatabase;
    private MySqlitehelper mySqlitehelper;
    private MySqlTools mySqlTools;
    Boolean isFlag = false;

    /**
     * One field holds the progress dialog from both the initial load and the save button, so a
     * later show replaces the reference that the handlers and callbacks dismiss.
     */
    ProgressDialog pro;

    /**
     * Path of the cached chosen-category file; it is the same path initColumn reads and saveFile
     * writes, and it is deleted on back, on the back key and before each rewrite.
     */
    String SDPATH = "/data/data/com.solbetor.mzl/jsonMzl/category.json";
    String catlistFilePath = "/data/data/com.solbetor.mzl/jsonMzl/catlist.json";

    /**
     * 记录所有选中条目的ID
     */
    ArrayList<String> Good_Id_Arr = new ArrayList<String>();
    /**
     * 需要拖动的gridview
     */
    PagedDragDropGrid dgvColumn;
    /**
     * 保存自定义栏目的集合
     */
    ArrayList<TitleEntity> columnList;
    /**
     * 讲所有应用的服务分类
     */
    ArrayList<TitleEntity> serviceColumnList;

    /**
     * Built in initColumn with serviceColumnAdapter passed in, so initServiceColumn must already
     * have run when initColumn is called.
     */
    DragDropGridAdapter columnAdapter;

    ServiceColumnAdapter serviceColumnAdapter;

    /**
     * False: requests carry the stored ECS_ID only. True: they carry user_id and password instead.
     * A reply code of -1 sets it to true and retries once; a code of 1 sets it back to false.
     */
    Boolean isLogin = false;
    /**
     * URL chosen by uCenter_Parse for the current request; the two fields below are its two
     * candidates.
     */
    String uCenter_Url;
    String uCenterUrl_IsLogin;
    String uCenterUrl_NoLogin;

    private String USERINFO = "userInfo";

    /**
     * Loads preferences, wires the views and grids, then starts the background profile fetch;
     * onResume follows and rebuilds the chosen grid again.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_);

        // The same "config" preferences also store "interest" and "account", written by the save
        // and nickname buttons and preferred over server values on later loads.
        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        isFirst = sharedPreferences.getBoolean("isFirst", true);

        // Must run before search_Progress, because the fetch callbacks write into the views and
        // call initColumn, which needs the adapters built here.
        initViews();

        // Shows the progress dialog and queries the database off the main thread; the dialog is
        // dismissed by the reply handling or by the empty-table branch.
        search_Progress();
    }

    /**
     * 初始化控件
     */
    @SuppressWarnings("deprecation")
    private void initViews() {

        // Each clickable view below is routed to onClick by its id; the nickname dialog and the
        // tag picker start hidden.
        btnBack = findViewById(R.id.btn_setting_back);
        mExit = findViewById(R.id.exit);
        mExit.setOnClickListener(this);
        // 个人资料界面手机号子layout
        mRl_My = findViewById(R.id.my_rl);

        mTv_account = findViewById(R.id.tv_account);
        mTv_account.setOnClickListener(this);
        // 手机号码获取
        mEd_phone = findViewById(R.id.ed_phone);

        mEd_interest = findViewById(R.id.ed_interest);

        mRl_interest = findViewById(R.id.rl_interest);

        mEdittext = findViewById(R.id.edittext);
        mDialog_Help = findViewById(R.id.dialog_help);
        mDialog_Layout = findViewById(R.id.dialog_layout);
        // Stays hidden until the account row or the nickname text is tapped; the cancel button,
        // confirm button and taps on the dialog root hide it again.
        mDialog_Help.setVisibility(View.GONE);
        mEdittext_tip = findViewById(R.id.edittext_tip);
        mCancel_btn = findViewById(R.id.cancel_btn);
        mConfirm_btn = findViewById(R.id.confirm_btn);
        mCancel_btn.setOnClickListener(this);
        mConfirm_btn.setOnClickListener(this);
        mDialog_Help.setOnClickListener(this);
        mDialog_Layout.setOnClickListener(this);

        mRl_interest.setOnClickListener(this);
        mRl_My.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        mEd_interest.setOnClickListener(this);

        // The helper is closed in onDestroy; mySqlTools wraps the same helper and database and is
        // used by the exit button.
        mySqlitehelper = new MySqlitehelper(this);
        writableDatabase = mySqlitehelper.getWritableDatabase();
        mySqlTools = new MySqlTools(mySqlitehelper, writableDatabase);

        columnList = new ArrayList<TitleEntity>();
        serviceColumnList = new ArrayList<TitleEntity>();
        mSaveData = findViewById(R.id.save_data);

        mSaveData.setOnClickListener(this);

        dgvColumn = findViewById(R.id.column_edit_grid_gv);

        gridView = findViewById(R.id.column_edit_gv_gvcolumn);

        // Both grids must be found before the two init calls below attach adapters to them.
        // initServiceColumn must come first: initColumn hands serviceColumnAdapter to the drag
        // grid adapter and then notifies it after filtering.
        mLy_Checked_Box = findViewById(R.id.ly_checked_box);

        // 对appCategory数据进行解析
        initServiceColumn();

        // 对分类标签数据进行解析
        initColumn();

        // The tag picker panel is opened by the interest row or text and closed again by save and
        // by onResume.
        mLy_Checked_Box.setVisibility(View.GONE);

    }

    /**
     * 删除文件（目录不删除）
     */
    public void delFile(String fileName) {
        // Deletes only when the path is a regular file; a directory or a missing path is left
        // alone, and a failed delete is not reported.
        File file = new File(fileName);
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.exists())
            return;
    }

    /**
     * 分类标签数据解析
     */
    String categoryFilePath = "/data/data/com.solbetor.mzl/jsonMzl/category.json";
    /**
     * Rebuilds the chosen list from the cached file on each call, including create, every resume
     * and each successful profile load, replacing both columnList and the drag grid's adapter.
     */
    private void initColumn() {

        // If the file cannot be read, the exception is only printed and json stays empty for the
        // parse below.
        String json = "";
        try {
            File dir = new File(categoryFilePath);
            json = FileTools.readTxtFile(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("dir==" + categoryFilePath);
        System.out.println("category的结果==" + json);
        TitleEntity entity = new TitleEntity();
        // A fresh empty list is assigned first, so a parse failure leaves an empty chosen grid
        // instead of the previous contents.
        columnList = new ArrayList<TitleEntity>();

        try {
            // Sorting uses TitleEntity's own ordering, so the grid order does not depend on the
            // order in the file.
            columnList = entity.get_CategoryListEntity(json);
            Collections.sort(columnList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The drag grid adapter receives the service adapter as well as the chosen list.
        columnAdapter = new DragDropGridAdapter(this, dgvColumn, columnList,
                serviceColumnAdapter);
        dgvColumn.setAdapter(columnAdapter);
		/* 去除已选中的 */
        for (int j = 0; j < columnList.size(); j++) {
            for (int i = 0; i < serviceColumnList.size(); i++) {
                if (serviceColumnList.get(i).getTitleName()
                        .equals(columnList.get(j).getTitleName())) {
                    serviceColumnList.remove(i);
                }
            }
        }
        serviceColumnAdapter.notifyDataSetChanged();

    }

    /**
     * 获取应用所有服务分类
     */
    private void initServiceColumn() {

        // 从本地文件加载appCategory的json
		String json = "";
		try {
			// The full category list ships as an asset; a failed read is only printed and leaves
			// json empty.
			json = FileTools.readTxtFile(getAssets().open("catlist.json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("catlist的结果==" + json);
        TitleEntity entity = new TitleEntity();
        // Reset before parsing, so a parse failure leaves an empty, non-null list and an empty
        // picker grid.
        serviceColumnList = new ArrayList<TitleEntity>();
        try {
            serviceColumnList = entity.getListEntity(json);
            Collections.sort(serviceColumnList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before initColumn, which needs this adapter to refresh the picker after
        // filtering.
        serviceColumnAdapter = new ServiceColumnAdapter(this, this, serviceColumnList);
        gridView.setAdapter(serviceColumnAdapter);
        gridView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Moves a tapped service category into the chosen list and refreshes both grids.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The index comes from the tag on the item's column_tv_id view, not from position, so
            // that tag must hold a valid index into serviceColumnList.
            int index = Integer.parseInt(view.findViewById(R.id.column_tv_id).getTag().toString());

            // contains relies on TitleEntity equality; if the entry is already chosen, nothing
            // moves and only the grids are refreshed.
            if (!columnList.contains(serviceColumnList.get(index))) {

                // Adding before removing keeps the same object reference, so after the move the
                // entry is in exactly one of the two lists.
                columnList.add(serviceColumnList.get(index));

                serviceColumnList.remove(index);

            }
            System.out.println("id_Good_Id_Arr==" + index);

            serviceColumnAdapter.notifyDataSetChanged();

            dgvColumn.notifyDataSetChanged();

        }
    };

    /**
     * Dispatches every click registered in initViews by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Going back opens SettingActivity, drops the cached category file and finishes this
            // screen.
            case R.id.btn_setting_back:
                mIntent = new Intent(this, SettingActivity.class);
                startActivity(mIntent);
                delFile(SDPATH);
                System.out.println("集合数据==" + columnList);
                finish();
                break;
            // The account row and the nickname text both open the nickname dialog.
            case R.id.my_rl:
                mDialog_Help.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_account:
                mDialog_Help.setVisibility(View.VISIBLE);
                break;
            // The null check never passes after initServiceColumn, so the picker is always opened
            // here unless it is already visible.
            case R.id.rl_interest:
                if (serviceColumnList == null) {
                    Toast.makeText(Personal_Activity.this, "您的网络未连接！",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (mLy_Checked_Box.getVisibility() == View.GONE) {
                        mLy_Checked_Box.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.ed_interest:
                if (mLy_Checked_Box.getVisibility() == View.GONE) {
                    mLy_Checked_Box.setVisibility(View.VISIBLE);
                }
                break;
            // Save: shows the progress dialog, rebuilds the display string and the id list from
            // columnList, posts them on a worker thread, and updates the local text and preference
            // at once without waiting for the reply.
            case R.id.save_data: {
                pro = new ProgressDialog(Personal_Activity.this);
                pro.setMessage("正在加载，请稍后 . . .");
                pro.onStart();
                pro.show();

                // Each title is followed by one space. Example: titles "A" and "B" give "A B ".
                interestNames = new String();
                Good_Id_Arr.clear();

                for (int i = 0; i < columnList.size(); i++) {
                    interestNames += columnList.get(i).getTitleName().toString() + " ";

                    Good_Id = columnList.get(i).getTitleid().toString();
                    // Ids are kept unique. Example: ids 3, 7, 3 give Good_Id_Arr [3, 7], and the
                    // repeat is only logged.
                    if (Good_Id_Arr.contains(Good_Id)) {
                        LogUtils.e("------Good_id重复，不插入------",Good_Id+"");
                    } else {
                        Good_Id_Arr.add(Good_Id);
                    }
                    System.out.println("字符串拼接==" + interestNames);
                }
                // Must follow the loop, because uCenter_Fix reads Good_Id_Arr to build the
                // repeated cat_id[] parameters.
                alias_Fix();
                System.out.println("==结果===="
                        + "字符串拼接==" + interestNames);
                System.out.println("Good_Id_Arr==" + Good_Id_Arr);
                // The shown text and the "interest" preference change here even if the later
                // request fails.
                mEd_interest.setText(interestNames);

                editor = sharedPreferences.edit();
                editor.putString("interest", interestNames).commit();
                if (mLy_Checked_Box.getVisibility() == View.VISIBLE) {
                    mLy_Checked_Box.setVisibility(View.GONE);
                }
            }
            break;

            case R.id.dialog_help:
                mDialog_Help.setVisibility(View.GONE);
                break;

            case R.id.cancel_btn:
                mDialog_Help.setVisibility(View.GONE);
                break;
            // Confirm: the nickname is shown and saved to the "account" preference only; the
            // server receives it on the next save, which reads mTv_account as the alias.
            case R.id.confirm_btn: {
                mTv_account.setText(mEdittext_tip.getText().toString());
                editor = sharedPreferences.edit();
                editor.putString("account", mEdittext_tip.getText().toString())
                        .commit();
                mDialog_Help.setVisibility(View.GONE);
            }
            break;

            case R.id.exit: {
                // Calls mySqlTools.delete() before returning to MainActivity and finishing.
                mySqlTools.delete();
                mIntent = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(mIntent);
                finish();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Reloads the chosen grid from the cache file, which a completed profile load may have
     * rewritten, and closes the tag picker.
     */
    protected void onResume() {
        initColumn();

        if (mLy_Checked_Box.getVisibility() == View.VISIBLE) {
            mLy_Checked_Box.setVisibility(View.GONE);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in initViews.
        mySqlitehelper.close();
        super.onDestroy();
    }

    /**
     * The dialog is shown on the main thread before the worker thread starts the database read and
     * request.
     */
    private void search_Progress() {
        pro = new ProgressDialog(Personal_Activity.this);
        pro.setMessage("正在加载，请稍后 . . .");
        pro.onStart();
        pro.show();

        new Thread(new Runnable() {
            public void run() {
                try {
                    get_Ecs_id_Value_Db();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs the save request's database read off the main thread.
     */
    private void alias_Fix() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    alias_get_Ecs_id_Value_Db();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Save path: for each stored login row, posts the nickname and chosen ids through uCenter_Fix,
     * so each row produces one request.
     */
    private void alias_get_Ecs_id_Value_Db() {
        // Shares this lock with get_Ecs_id_Value_Db so the two readers never use the database at
        // the same time.
        synchronized (mySqlitehelper) {
            if (!writableDatabase.isOpen()) {
                writableDatabase = mySqlitehelper.getWritableDatabase();
            }
            // Reads every column of every row of "Persons".
            Cursor cursor = writableDatabase.query("Persons", null, null, null,
                    null, null, null, null);
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        user_id_Value_Db = cursor.getString(cursor
                                .getColumnIndex("user_id"));
                        password_Value_Db = cursor.getString(cursor
                                .getColumnIndex("password"));
                        ecs_id_Value_Db = cursor.getString(cursor
                                .getColumnIndex("ecs_id"));
                        username_Value_Db = cursor.getString(cursor
                                .getColumnIndex("username"));
                        // Without isLogin only the ECS_ID is passed; with it, user_id and password
                        // are passed too.
                        if (!isLogin) {
                            System.out.println("-----没登录====");
                            uCenter_Fix(ecs_id_Value_Db, null,
                                    null);
                        } else {
                            System.out.println("-----登录====");
                            uCenter_Fix(ecs_id_Value_Db,
                                    user_id_Value_Db,
                                    password_Value_Db);
                        }
                    }
                }
                // An empty table means no stored login: the dialog is closed and message 2 makes
                // no_Login_Handler prompt for login and open Login_Activity.
                if (cursor.getCount() == 0) {
                    pro.dismiss();
                    Message message = Message.obtain();
                    message.what = 2;
                    no_Login_Handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("--数据库", "数据库数据为空");
            } finally {
                // Runs even when reading a column throws, so the cursor is always closed.
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Posts the nickname and chosen category ids to ServerUtils.uCenter and routes the reply code
     * to the result handlers.
     */
    private void uCenter_Fix(String ecs_id_Value,
                             String user_id_Value_Db, String password_Value_Db) {
        // Only one credential form is sent: ECS_ID when not logged in, or user_id and password
        // when isLogin is true, whatever the caller passed.
        if (!isLogin) {
            user_id_Value_Db = null;
            password_Value_Db = null;
        } else {
            ecs_id_Value = null;
        }
        RequestParams params = new RequestParams();

        // The nickname comes from the text view, which the confirm button updates.
        params.addBodyParameter("alias", mTv_account.getText().toString()
                .trim());

        // One cat_id[] body field per id. Example: [3, 7] sends cat_id[]=3 and cat_id[]=7.
        for (int i = 0; i < Good_Id_Arr.size(); i++) {
            params.addBodyParameter("cat_id[]", Good_Id_Arr.get(i));
            System.out.println("cat_suc==" + Good_Id_Arr);
        }

        params.addBodyParameter("ECS_ID", ecs_id_Value);
        params.addBodyParameter("user_id", user_id_Value_Db);
        params.addBodyParameter("password", password_Value_Db);
        System.out.println("登录状态==" + ecs_id_Value);
        loadUtils = new HttpUtils();

        // POST request; the callback below handles both network failure and a parsed reply.
        loadUtils.send(HttpRequest.HttpMethod.POST, ServerUtils.uCenter, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(Personal_Activity.this,
                                "无法连接到网络！", Toast.LENGTH_LONG).show();
                        pro.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Fills code, message and data; any parse error leaves code at 0.
                        jsonData(responseInfo.result);
                        System.out.println("responseInfo.result----"
                                + responseInfo.result.toString());
                        // Code 0 posts message 0, and the failure handler closes the dialog and
                        // shows a failure toast.
                        if (code == 0) {
                            Message msg = new Message();
                            msg.what = 0;
                            goods_Search_Fail_Handler.sendMessage(msg);
                            System.out.println("code==0==");
                            LogUtils.e("－－－－－－－－请求code==0的ecs_id_--------------------", "0  "
                                    + ecs_id_Value_Db + "   " + mTv_account.getText().toString());
                        }

                        // Code 1 posts message 1 for the success toast and resets isLogin so the
                        // next request uses the ECS_ID form again.
                        if (code == 1) {
                            Message msg = new Message();
                            msg.what = 1;
                            goods_Search_Success_Handler.sendMessage(msg);
                            LogUtils.e("*****************有问题*************************",
                                    "1");
                            if (isLogin) {
                                isLogin = false;
                            }
                        }
                        // Code -1 closes the dialog and resends once with credentials.
                        if (code == -1) {
                            LogUtils.e("******************************************",
                                    "-1");
                            pro.dismiss();
                            System.out.println("没有登录200");
                            Toast.makeText(Personal_Activity.this, "沒登錄",
                                    Toast.LENGTH_LONG).show();
                            // Trace: the first -1 with isLogin false sets it true and reruns the
                            // database read, which posts user_id and password; a second -1 finds
                            // isLogin already true and stops.
                            if (!isLogin) {
                                isLogin = true;
                                alias_get_Ecs_id_Value_Db();
                            }

                        }
                    }
                });

    }

    /**** 数据库取出ecs_id查询后台 ****/
    private void get_Ecs_id_Value_Db() {
        // Initial-load path: same locking and row reading as alias_get_Ecs_id_Value_Db, but each
        // row goes to uCenter_Parse to fetch the profile.
        synchronized (mySqlitehelper) {
            if (!writableDatabase.isOpen()) {
                writableDatabase = mySqlitehelper.getWritableDatabase();
            }
            // Every row of "Persons" is read, and uCenter_Parse is called once per row.
            Cursor cursor = writableDatabase.query("Persons", null, null, null,
                    null, null, null, null);
            LogUtils.e("--数据库", cursor.getCount() + "");
            try {
                // The loop runs only when at least one row exists; the empty case is handled
                // below.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        user_id_Value_Db = cursor.getString(cursor
                                .getColumnIndex("user_id"));
                        password_Value_Db = cursor.getString(cursor
                                .getColumnIndex("password"));
                        ecs_id_Value_Db = cursor.getString(cursor
                                .getColumnIndex("ecs_id"));
                        username_Value_Db = cursor.getString(cursor
                                .getColumnIndex("username"));
                        // isLogin picks between the ECS_ID-only call and the call with stored
                        // user_id and password.
                        if (!isLogin) {
                            uCenter_Parse(ecs_id_Value_Db, null,
                                    null);
                        } else {
                            uCenter_Parse(ecs_id_Value_Db,
                                    user_id_Value_Db,
                                    password_Value_Db);
                        }
                    }
                }
                // No stored row means no login, so the user is sent to the login screen through
                // no_Login_Handler.
                if (cursor.getCount() == 0) {
                    pro.dismiss();
                    Message message = Message.obtain();
                    message.what = 2;
                    no_Login_Handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("--数据库", "数据库数据为空");
            } finally {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**** 兴趣标签上传结果处理 ****/
    private Handler goods_Search_Success_Handler = new Handler() {
        // Handles message 1 posted after a successful save on the thread that created this
        // handler, the main thread during construction.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog is dismissed here only when the interest text is non-empty; the
                    // toast shows in either case.
                    if (!TextUtils.isEmpty(mEd_interest.getText().toString())) {
                        if (pro != null) {
                            if (pro.isShowing()) {
                                pro.dismiss();
                            }

                        }
                    }

                    Toast.makeText(getApplicationContext(), "修改成功！",
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }

        ;
    };

    private Handler goods_Search_Fail_Handler = new Handler() {
        // Handles message 0 from either request path: closes the dialog if it is showing and shows
        // a failure toast.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:

                    if (pro != null) {
                        if (pro.isShowing()) {
                            pro.dismiss();
                        }
                    }

                    Toast.makeText(getApplicationContext(), "修改失败！",
                            Toast.LENGTH_LONG).show();

                    break;

            }
        }

        ;
    };

    private Handler no_Login_Handler = new Handler() {
        // Handles message 2 from the empty-table branches: shows a login prompt and starts
        // Login_Activity without finishing this screen.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 2:

                    Toast.makeText(Personal_Activity.this, "请先登录！",
                            Toast.LENGTH_LONG).show();

                    // An explicit intent targets Login_Activity directly.
                    Intent intent = new Intent();
                    intent.setClass(Personal_Activity.this,
                            Login_Activity.class);
                    startActivity(intent);
                    break;

            }
        }

        ;
    };

    /**
     * 解析返回结果中的code、message、data
     */
    private void jsonData(String dataStr) {
        // Reset first so a reply without a valid code reads as 0. Keys are read in order, and a
        // missing key stops the parse. Example: {"code":1,"message":"x"} sets code to 1 and
        // message to "x", and data keeps its previous value.
        code = 0;
        try {

            JSONObject jsonObject = new JSONObject(dataStr);
            // getInt and getString throw when a key is missing, which ends parsing at that key.
            code = jsonObject.getInt("code");
            message = jsonObject.getString("message");
            System.out.println("test--ok=" + message);
            data = jsonObject.getString("data");
            System.out.println("测试数据test" + "data==" + data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void jsonData_Value(String dataStr) {
        System.out.println("hyjdata==" + data);
        try {
            // Expects the data string to be a JSON object; category is kept as raw text and parsed
            // later as a JSON array.
            JSONObject jsonObject = new JSONObject(dataStr);
            user_id = jsonObject.getInt("user_id");
            user_name = jsonObject.getString("user_name");
            alias = jsonObject.getString("alias");
            category = jsonObject.getString("category");
            System.out.println("category====" + category);
            System.out.println("data里面的数据==用户id==" + user_id + "用户名==" + user_name
                    + "昵称" + alias + "兴趣cat_id==" + cat_id);

            System.out.println("ssssssdata==" + data);

            System.out.println("data里面的数据==用户id==" + user_id + "用户名==" + user_name
                    + "昵称" + alias + "兴趣cat_id==" + cat_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**** SharedPre处理 ****/
    private void tv_SharedPre() {
		/* 昵称赋值 */
        String account = alias;
        // Shows the parsed alias and user_name directly; the placeholders assigned afterwards only
        // reach the log line.
        String phone = user_name;
        mTv_account.setText(account);
        mEd_phone.setText(phone);

        if (TextUtils.isEmpty(account)) {
            account ="请设置昵称";
        }

        if (TextUtils.isEmpty(phone)) {
            phone = "请设置phone";
        }

        System.out.println("昵称==" + account + "手机号==" + phone);
    }

    /**** 客户端已经请求到数据，对兴趣标签进行处理 ****/
    /**
     * 将兴趣标签数据保存到category.json里面
     *
     * @param dataStr
     */
    String interestNames;
    private void get_CatList_Json(String dataStr) {

        // Rebuilds interestNames from a category array string and rewrites the cache file with it
        // wrapped as {"category": ...}.
        interestNames = new String();
        try {
            String string = null;
            // An empty input skips everything, including the file rewrite and the dialog
            // dismissal.
            if (!TextUtils.isEmpty(dataStr)) {
                JSONArray jsonArr = new JSONArray(dataStr);
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObject = jsonArr.optJSONObject(i);
                    cat_id = jsonObject.getInt("cat_id");
                    cat_name = jsonObject.getString("cat_name");
                    System.out.println("测试testfff==" + i + "==" + cat_id + "---"
                            + cat_name + "用户名==" + user_name);
                    // The wrapper is rebuilt from the whole category string on every pass, so the
                    // final value does not depend on the loop index.
                    string = "{\"category\":" + category + "}";
                    interestNames += cat_name + " ";
                }
				/* 储存标签 */
                delFile(SDPATH);
                saveFile(string);
                // The dialog is dismissed on both branches; only the empty case also shows a
                // placeholder in the interest text.
                if (TextUtils.isEmpty(interestNames)) {
                    mEd_interest.setText("请添加兴趣");
                    if (pro != null) {
                        if (pro.isShowing()) {
                            pro.dismiss();
                        }
                    }
                } else {
                    if (pro != null) {
                        if (pro.isShowing()) {
                            pro.dismiss();
                        }
                    }
                }
                System.out.println("测试＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝==" + interestNames);
                System.out.println("hyj--category==" + category);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存category.json文件
     *
     * @param string
     */
    public void saveFile(String string) {
        // Writes the given text as the whole content of the cached category file that initColumn
        // reads.
        String filePath = null;
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (hasSDCard) {
            filePath = "/data/data/com.solbetor.mzl/jsonMzl/category.json";// 保存到本机应用文件夹
        } else {
            filePath = "/data/data/com.solbetor.mzl/jsonMzl/category.json";
        }
        System.out.println("路径==" + filePath);
        try {
            File file = new File(filePath);

            // Creates missing parent directories and the file before opening the stream.
            if (!file.exists()) {
                File dir = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so the old content is fully replaced; bytes use
            // the platform default charset.
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(string.getBytes());
            outStream.close();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void uCenter_Parse(String ecs_id_Value,
                               String user_id_Value_Db, String password_Value_Db) {

        // Both URL forms are built each time: one with the stored ECS_ID appended as a query
        // parameter, and the bare base URL.
        uCenterUrl_IsLogin = ServerUtils.uCenter_Info + "&ECS_ID="
                + ecs_id_Value;
        uCenterUrl_NoLogin = ServerUtils.uCenter_Info;
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id_Value_Db);
        params.addBodyParameter("password", password_Value_Db);

        // Not logged in: GET to the URL carrying ECS_ID. Logged in: POST to the base URL with
        // user_id and password in the body.
        if (!isLogin) {
            uCenter_Url = uCenterUrl_IsLogin;
        } else {
            uCenter_Url = uCenterUrl_NoLogin;
        }
        loadUtils = new HttpUtils();

        // Send the request with the method chosen by isLogin.
        loadUtils.send(isLogin ? HttpRequest.HttpMethod.POST : HttpRequest.HttpMethod.GET, uCenter_Url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(Personal_Activity.this,
                                "无法连接到网络！", Toast.LENGTH_LONG).show();

                        // After a network failure, both interest views get listeners that only
                        // show a toast, so the tag picker cannot be opened until the activity is
                        // recreated.
                        mEd_interest.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Toast.makeText(Personal_Activity.this,
                                        "无法连接网络,不可编辑哦！", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                        mRl_interest.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Toast.makeText(Personal_Activity.this,
                                        "无法连接网络,不可编辑哦！", Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        jsonData(responseInfo.result);
                        System.out.println("responseInfo.result----"
                                + responseInfo.result.toString());
                        // Code 0 goes to the failure handler; the two URLs are logged for
                        // comparison.
                        if (code == 0) {
                            Message msg = new Message();
                            msg.what = 0;
                            goods_Search_Fail_Handler.sendMessage(msg);
                            System.out.println("失敗提示==uCenterUrl_IsLogin===" + uCenterUrl_IsLogin);
                            System.out.println("失敗提示==uCenterUrl_NoLogin==="
                                    + uCenterUrl_NoLogin);
                            System.out.println("个人信息加载失败！");
                        }
                        // Code 1: parse the profile, show the phone, build the interest names,
                        // refresh the cache file and the chosen grid, then finish the text updates
                        // after a delay.
                        if (code == 1) {
                            jsonData_Value(data);
                            mEd_phone.setText(user_name);
                            interestNames = new String();
                            try {
                                String string = null;
                                System.out
                                        .println("==============try========");
                                // An empty category string shows a prompt to complete the profile,
                                // closes the dialog and shows the saved "account" preference as
                                // the nickname.
                                if (TextUtils.isEmpty(category)) {
                                    Toast.makeText(getApplicationContext(),
                                            "快来完善您的个人资料吧！", Toast.LENGTH_LONG)
                                            .show();
                                    if (pro != null) {
                                        if (pro.isShowing()) {
                                            pro.dismiss();
                                        }
                                    }
                                    account = sharedPreferences.getString("account",
                                            account);
                                    mTv_account.setText(account);

                                } else {
                                    // Each array element must be an object with cat_id and
                                    // cat_name. Example: [{"cat_id":3,"cat_name":"A"}] gives
                                    // interestNames "A " and file content
                                    // {"category":[{"cat_id":3,"cat_name":"A"}]}.
                                    JSONArray jsonArr = new JSONArray(category);
                                    for (int i = 0; i < jsonArr.length(); i++) {
                                        JSONObject jsonObject = jsonArr.optJSONObject(i);
                                        cat_id = jsonObject.getInt("cat_id");
                                        cat_name = jsonObject.getString("cat_name");
                                        System.out.println("测试testfff==" + i + "=="
                                                + cat_id + "---" + cat_name + "用户名=="
                                                + user_name);
                                        string = "{\"category\":" + category + "}";
                                        interestNames += cat_name + " ";
                                    }
                                }
								/* 储存标签 */
                                delFile(SDPATH);
                                // Rewrite the cache before initColumn, so the chosen grid and the
                                // filtered service list reflect the categories just received.
                                saveFile(string);
                                initColumn();
                                // Handler bound to the callback's thread; its body runs once, 3000
                                // ms later, to set the nickname and interest texts.
                                new Handler() {

                                    public void handleMessage(
                                            Message msg) {
                                        // When isFirst is false, server values win: alias or a
                                        // placeholder, and interestNames or a placeholder. Only
                                        // the preference is set to true.
                                        if (!isFirst) {
                                            sharedPreferences
                                                    .edit()
                                                    .putBoolean("isFirst",
                                                            true).commit();
                                            if (TextUtils.isEmpty(alias)) {
                                                mTv_account.setText("请设置昵称");
                                            } else {
                                                mTv_account.setText(alias);
                                            }
                                            if (TextUtils.isEmpty(interestNames)) {
                                                mEd_interest.setText("您还没有标签哦");
                                            } else {
                                                mEd_interest.setText(interestNames);
                                                if (pro != null) {
                                                    if (pro.isShowing()) {
                                                        pro.dismiss();
                                                    }
                                                }
                                            }
                                            Log.i(tag, "第一次");
                                        } else {
                                            // Otherwise the saved preferences win: "interest" and
                                            // "account" are shown if present, falling back to the
                                            // server's interestNames and alias, then to
                                            // placeholders.
                                            interest = sharedPreferences.getString("interest",
                                                    interest);
                                            if (TextUtils.isEmpty(interest)) {
                                                if (TextUtils.isEmpty(interestNames)) {
                                                    interestNames = "您还没有标签哦！";
                                                }
                                                interest = interestNames;
                                                mEd_interest.setText(interest);
                                            } else {
                                                mEd_interest.setText(interest);
                                            }
                                            account = sharedPreferences.getString("account",
                                                    account);
                                            if (TextUtils.isEmpty(account)) {
                                                if (TextUtils.isEmpty(alias)) {
                                                    alias = "请设置昵称";
                                                }
                                                account = alias;
                                                mTv_account.setText(account);
                                            } else {
                                                mTv_account.setText(account);
                                            }
                                            Log.i(tag, "第二次");
                                        }

                                        // Ends the delayed update by closing the progress dialog
                                        // if it is still showing.
                                        if (mEd_interest
                                                .getText()
                                                .toString()
                                                .trim() != null
                                                && mTv_account
                                                .getText()
                                                .toString()
                                                .trim() != null) {
                                            if (pro != null) {
                                                if (pro.isShowing()) {
                                                    pro.dismiss();
                                                }
                                            }
                                        }
                                    }
                                }.sendEmptyMessageDelayed(0, 3 * 1000);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A successful load returns isLogin to false, so later requests start
                            // with the ECS_ID form.
                            if (isLogin) {
                                isLogin = false;
                            }
                            System.out.println("个人信息加载成功！200");

                        }
                        // Code -1: close the dialog and, on the first -1 only, switch to
                        // credentials and rerun the database read, which calls this method again
                        // with a POST.
                        if (code == -1) {
                            pro.dismiss();
                            System.out.println("没有登录200");
                            if (!isLogin) {
                                isLogin = true;
                                get_Ecs_id_Value_Db();
                            }
                        }
                    }
                });
    }

    /**
     * Toast消息提示
     *
     * @param message
     */
    private void showToast(CharSequence message) {
        // One Toast is reused, so quick successive messages replace its text instead of queueing;
        // it is centred on screen.
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    // DialogInterface.OnClickListener点击事件交互
    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        // Closes the dialog and shows a toast for the positive or negative button; other buttons
        // are ignored.
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    showToast("昵称修改成功！.");
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    showToast("你点击了取消按钮.");
                    break;
            }
        }
    };

    /**
     * 按下手机自带Back键事件，可对其进行复写
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, with repeat count 0, deletes the cached category file and consumes
        // the event; other keys go to the default handling.
        boolean flag;
        // 判断是否是返回键，并且按下
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Dropping the cache means the chosen grid starts empty until the next successful
            // profile load rewrites the file.
            delFile(SDPATH);
            // 复写事件
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.ECLAIR) {
                // On API 5 and above, tracking lets Activity.onKeyUp call onBackPressed when the
                // key is released; older targets call it at once.
                event.startTracking();
            } else {
                onBackPressed();
            }
            flag = true;
        } else
            flag = super.onKeyDown(keyCode, event);

        return flag;
    }

}
