/*
 * Holds the endpoint URL strings of the user API and a few small request helpers. Most URLs are
 * built from SERVER, which is read once from the mzl.server system property, with a fixed default.
 * The check-code and password-reset URLs are complete fixed strings and ignore that property.
 * Register_parse posts a username with HttpUtils, register_Progress runs it on a new thread after
 * a two-second pause, get_ECS_ID hands a URL to ShowHttpHeaders, and jsonData parses and prints a
 * code and a message.
 */
package com.solbetor.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtils {
	// 服务器地址：系统属性 mzl.server 可指向本机
	private static final String SERVER = System.getProperty("mzl.server", "https://203.0.113.10");
	// 注册接口
	public static String Register_URL = SERVER + "/app/user.php?act=act_register";
	// 登陆接口
	public static String Login_URL = SERVER + "/app/user.php?act=act_login";
	// 判断是否注册接口(是否存在此用户名)
	public static String Registered_URL = SERVER + "/app/user.php?act=is_registered";
	// 搜索
	public static String Goods_Search = SERVER + "/app/user.php?act=goods_search";
	// 获取已关注的宝贝列表接口
	public static String uCenter = SERVER + "/app/user.php?act=ucenter";
	// 宝贝列表
	public static String Goods_list = SERVER + "/app/user.php?act=goods_list";
	// uCenter_Info 获取收藏用户数和关注品牌数 和昵称
	public static String uCenter_Info = SERVER + "/app/user.php?act=ucenter_info";
	// 验证验证码
	public static String check_CodeURl = "http://www.shop.example/app/user.php?act=check_code";
	// 重置用户密码
	public static String reSet_PassWord = "http://www.shop.example/app/user.php?act=reset_password";
	// 分类列表
	public static String Cat_List = SERVER + "/app/user.php?act=cat_list";
	// apply(身份设置接口)
	public static String Apply_Url = SERVER + "/app/user.php?act=apply";
	
	private HttpUtils loadUtils;

	/**
	 * 获取注册返回的cookie里面的ECS_ID
	 * 
	 * @param url
	 */
	public static void get_ECS_ID(String url) {
		/**
		 * 注册的返回的cookies解析
		 */
		ArrayList<String> websites = new ArrayList<String>();
		// The single URL is wrapped in a list because the ShowHttpHeaders constructor takes a
		// list.
		websites.add(url);
		ShowHttpHeaders showHttpHeaders = new ShowHttpHeaders(websites);
		showHttpHeaders.getHeaders();

	}

	/**
	 * 以POST方式提交用户名
	 */
	public void Register_parse(String username, String url) {

		// Each call replaces loadUtils with a new HttpUtils; both callbacks are empty, so neither
		// success nor failure reaches the caller.
		loadUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		// HTTP请求
		loadUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}
				});
	}

	/**
	 * 处理耗时操作
	 */
	private void register_Progress(final String username, final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A two-second wait comes first, and an interrupt during it skips the request
					// and only prints the stack trace.
					Thread.sleep(2000);
					Register_parse(username, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 解析返回的数据并打印
	 * */
	public static void jsonData(String json, int code, String message) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Java passes code and message by value, so these assignments do not reach the caller
			// and the values are only printed. A missing key throws JSONException, which is caught
			// and printed.
			code = jsonObject.getInt("code");
			message = jsonObject.getString("message");
			System.out.println("测试test==" + code + message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
