/*
 * Patent query screen: the user enters a search term and a mobile number, and after local checks a
 * background thread reads saved login rows from the local SQLite table "Persons" and posts one
 * search request per row to the server. Each reply is parsed into the shared code and message
 * fields, and handlers then dismiss the progress dialog and show a toast, a result dialog, or the
 * login screen. The flag field links two passes: a first reply of -1 triggers a second database
 * read that also sends the stored user id and password.
 */
package com.solbetor.patenthelper.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.animation.BaseAnimatorSet;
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

import org.json.JSONException;
import org.json.JSONObject;

public class QueryFragment extends Fragment implements View.OnClickListener {

    // controls
    private TextView tvSubtitle;
    private Button btnSearch;

    private BaseAnimatorSet bas_in;
    private BaseAnimatorSet bas_out;

    // 数据库
    private MySqlitehelper mySqlitehelper;
    /**
     * Opened in init, and reopened by get_Ecs_id_Value_Db when closing the helper in onDestroyView
     * has shut it.
     */
    private SQLiteDatabase writableDatabase;
    private MySqlTools mySqlTools;

    // 搜索页面
    private EditText mSearch_Name;
    private EditText mUser_Phone;

    // 用于联网获取数据
    private HttpUtils loadUtils;

    // 用于接收服务器返回的数据
    String message;
    /**
     * Written by jsonData on each successful reply and read afterwards by the callback and the
     * handlers: 1 is success, 0 is failure or an unparsable reply, -1 means not logged in.
     */
    int code;

    // 加载框
    ProgressDialog proDia;

    // 用来接收本地数据库字段
    String user_id_Value_Db;
    /**
     * Hold the values from the last row read out of the Persons table, since each row overwrites
     * the previous one.
     */
    String password_Value_Db;
    String ecs_id_Value_Db;
    String ecs_id_Value;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_query, container, false);

        // init must run first so the subtitle view and button exist before setContent styles their
        // text.
        init(root);

        setContent();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Closing the helper here can close writableDatabase, which is why the database read
        // checks isOpen before querying.
        mySqlitehelper.close();
        super.onDestroyView();
    }

    private void init(View root) {
        tvSubtitle = root.findViewById(R.id.tv_fragment_query_subtitle);
        btnSearch = root.findViewById(R.id.btn_fragment_query_ensure);

        // 搜索页面
        mSearch_Name = root.findViewById(R.id.search_name);
        mUser_Phone = root.findViewById(R.id.user_phone);

        btnSearch.setOnClickListener(this);

        // 创建数据库
        mySqlitehelper = new MySqlitehelper(getActivity());
        // The writable database is opened once per view creation and shared with MySqlTools.
        writableDatabase = mySqlitehelper.getWritableDatabase();
        mySqlTools = new MySqlTools(mySqlitehelper, writableDatabase);

    }

    private void setContent() {
        String title = "拥有全球193个国家，7300万最全专利检索数据库";
        int textcolor = getResources().getColor(R.color.highlight_yello);
        SpannableString spannableTxt = new SpannableString(title);
        // The setSpan end offset is exclusive, so these two spans color characters 4 to 6 and 11
        // to 14 of the title.
        spannableTxt.setSpan(new ForegroundColorSpan(textcolor), 4, 7, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableTxt.setSpan(new ForegroundColorSpan(textcolor), 11, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvSubtitle.setText(spannableTxt);

        String peopleCount = String.valueOf(1399497);
        String btntxt = "2.5秒快速查询\n" + peopleCount + "人用此查询";
        SpannableString spannableBtn = new SpannableString(btntxt);
        // The start offset 9 skips "2.5秒快速查询" (8 characters) and its line break, and the span is as long as
        // the count's digits, so changing the prefix or the count's width shifts the highlight.
        spannableBtn.setSpan(new ForegroundColorSpan(textcolor), 9, 9 + peopleCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        btnSearch.setText(spannableBtn);
    }

    /**
     * If parsing fails, code is 0, so the reply counts as a failure. Because "code" is read before
     * "message", a reply missing only "message" updates code but leaves the old message.
     */
    private void jsonData(String result) {
        code = 0;
        try {
            JSONObject object = new JSONObject(result);
            code = object.getInt("code");
            message = object.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_fragment_query_ensure:
            // The checks run in order and stop at the first failure, so only one toast appears;
            // the phone format check relies on CommonUtils.isMobile.
            if (TextUtils.isEmpty(mSearch_Name.getText())) {
                Toast.makeText(getActivity(), "查询名称不能为空！", Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(mUser_Phone.getText())) {
                Toast.makeText(getActivity(), "手机号不能为空！", Toast.LENGTH_LONG).show();
            } else if (!CommonUtils.isMobile(mUser_Phone.getText().toString())) {
                Toast.makeText(getActivity(), "请输入合法的手机号！", Toast.LENGTH_LONG).show();
            } else {
                search_Progress();
            }
            break;
        }
    }

    private void search_Progress() {
        // A new dialog is created for each search, and every callback and handler dismisses
        // whichever instance proDia holds at that moment.
        proDia = new ProgressDialog(getActivity());
        proDia.setMessage("正在为您查询，请稍后 . . .");
        proDia.onStart();
        // The database read and the requests it starts run off the UI thread, after a 300 ms
        // pause.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                    get_Ecs_id_Value_Db();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
        // show is called right after start, so the dialog is visible while the background thread
        // is still sleeping.
        proDia.show();
    }

    /**
     * 弹出单按钮对话框
     */
    private void NormalDialogOneBtn(final String error_msg) {
        // Shows error_msg with a single button whose click listener does nothing itself.
        new AlertDialog(getActivity()).builder().setMsg(error_msg).setNegativeButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * 发起搜索请求
     */
    private void query_Parse(String ecs_id, String user_id, String password) {
        // A new HttpUtils is made for each request, so several rows in Persons lead to several
        // requests, each with its own callback.
        loadUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The input fields are read when the request is built, not when the button was pressed.
        params.addBodyParameter("content", mSearch_Name.getText().toString());
        params.addBodyParameter("mobile", mUser_Phone.getText().toString());
        params.addBodyParameter("ECS_ID", ecs_id);
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("password", password);
        params.addBodyParameter("client", "1");

        // On the first pass user_id and password arrive as null from get_Ecs_id_Value_Db; only the
        // -1 retry fills them.
        loadUtils.send(HttpRequest.HttpMethod.POST, ServerUtils.Goods_Search, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network failures skip jsonData, so code and message keep their previous values.
                proDia.dismiss();
                Toast.makeText(getActivity(), "请检查您的网络是否正常!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Results reach the handlers through messages whose what values match the case
                // each handler checks.
                jsonData(responseInfo.result);
                if (code == 0) {
                    Message messageQuery = new Message();
                    messageQuery.what = 0;
                    goods_Search_Fail_Handler.sendMessage(messageQuery);
                }

                if (code == 1) {
                    Message messageQuery = new Message();
                    messageQuery.what = 1;
                    goods_Search_Success_Handler.sendMessage(messageQuery);
                    // Resetting flag makes the next search start again with ecs_id only.
                    if (flag) {
                        flag = false;
                    }
                }

                // The first -1 re-reads the database and sets flag, so the retry carries the stored
                // user id and password; a -1 to that retry ends the query.
                if (code == -1) {
                    proDia.dismiss();
                    Toast.makeText(getActivity(), "您还没有登录哦!", Toast.LENGTH_LONG).show();
                    if (!flag) {
                        flag = true;
                        // 再次获取数据库中的数据
                        get_Ecs_id_Value_Db();
                    }

                }
            }
        });
    }

    /**
     * 获取本地数据库数据的方法
     */
    private void get_Ecs_id_Value_Db() {
        // Locking on the helper keeps the background thread and the -1 retry from reading the
        // table or reopening the database at the same time.
        synchronized (mySqlitehelper) {
            if (!writableDatabase.isOpen()) {
                writableDatabase = mySqlitehelper.getWritableDatabase();
            }
            // Reads every column of every row, with no filter or ordering.
            Cursor cursor = writableDatabase.query("Persons", null, null, null, null, null, null, null);
            LogUtils.e("--数据库", cursor.getCount() + "");
            try {
                if (cursor.getCount() > 0) {
                    // Each row starts its own query_Parse, so with two rows two requests go out
                    // and both replies are handled separately.
                    while (cursor.moveToNext()) {
                        user_id_Value_Db = cursor.getString(cursor.getColumnIndex("user_id"));
                        password_Value_Db = cursor.getString(cursor.getColumnIndex("password"));
                        ecs_id_Value_Db = cursor.getString(cursor.getColumnIndex("ecs_id"));
                        // flag is false for a search started from the button and true only during
                        // the -1 retry.
                        if (!flag) {
                            // 仅使用ecs_id查询
                            query_Parse(ecs_id_Value_Db, null, null);
                        } else {
                            // 携带用户id和密码查询
                            query_Parse(ecs_id_Value_Db, user_id_Value_Db, password_Value_Db);
                        }
                    }
                }
                // An empty table means no stored login, so message 2 sends the user to
                // Login_Activity.
                if (cursor.getCount() == 0) {
                    proDia.dismiss();
                    Message messageLogin = new Message();
                    messageLogin.what = 2;
                    no_Login_Handler.sendMessage(messageLogin);

                }
            }

            catch (Exception e) {
                // Any error while reading the cursor is only logged; finally still closes the
                // cursor.
                e.printStackTrace();
                LogUtils.e("--数据库", "数据库数据为空");
            } finally {
                cursor.close();
            }
        }

    }

    /**
     * 关于验证登录
     */
    Boolean flag = false;

    /**
     * 搜索成功出来的结果
     */
    private Handler goods_Search_Success_Handler = new Handler() {
        // A no-argument Handler runs on the looper of the thread that created the fragment; what 1
        // dismisses the progress dialog and shows the server's message.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                proDia.dismiss();
                NormalDialogOneBtn(message);
                break;
            }
        };
    };

    /**
     * 搜索失败的处理
     */
    private Handler goods_Search_Fail_Handler = new Handler() {

        // what 0 comes from a reply with code 0, which includes a reply jsonData could not parse.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                proDia.dismiss();
                Toast.makeText(getActivity(), "查询失败", Toast.LENGTH_LONG).show();
                break;
            }

        };
    };

    /**
     * 搜索成功后的数据
     */
    private Handler query_Success_Handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                proDia.dismiss();
                NormalDialogOneBtn(message);
                break;
            }
        }
    };

    /**
     * 在数据库获取不到数据的时候需要发起一个页面进行登录
     */
    private Handler no_Login_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 2:
                // Dismisses the progress dialog before opening the login screen, since no request
                // was sent.
                proDia.dismiss();
                Toast.makeText(getActivity(), "您还没有登录哦!", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setClass(getActivity(), Login_Activity.class);
                startActivity(intent);
                break;
            }
        }
    };

}
