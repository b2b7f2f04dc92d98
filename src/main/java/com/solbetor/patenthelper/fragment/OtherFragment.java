/*
 * Shows a pull-to-refresh list of goods fetched page by page from a server, using a type value
 * kept in a local SQLite table named typenum. onCreateView opens the database and writes type 1
 * into typenum, then builds the list and sends the first request. goodList starts a background
 * thread that sends a GET request; the success callback parses the reply into the code, message
 * and data fields and fills three parallel string lists that the adapter reads by position. The
 * refresh and load-more listeners wait two seconds, request again and stop the list's spinners.
 * The request callback, both message handlers and the adapter each may dismiss the shared progress
 * dialog.
 */
package com.solbetor.patenthelper.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solbetor.mzl.R;
import com.solbetor.pultorefreshlist.view.XListView;
import com.solbetor.utils.MySqlTools;
import com.solbetor.utils.MySqlitehelper;
import com.solbetor.utils.ServerUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherFragment extends Fragment {
	
	private Context context;
	
	private XListView mListView;
	private MyBaseAdapter adapter;
	private Handler mHandler;
	
	private HttpUtils loadUtils;
    /**
     * Parallel lists: index i in all three describes the same good, and get_GoodList_Json adds to
     * all three per item so their sizes stay equal. The adapter holds these same list objects, so
     * clearing or filling them changes what it shows.
     */
    private List<String> listGoodName;
    private List<String> listGoods_zl;
    private List<String> listShop_price;
    ProgressDialog proDia;
    /**
     * Raw text of the response's "data" field, later parsed as a JSON array of goods.
     */
    String data;

    private SQLiteDatabase writableDatabase;
    private MySqlitehelper mySqlitehelper;
    private MySqlTools mySqlTools;
    /**
     * type is read back from typenum by getType and sent as the request's type parameter.
     */
    int type,goods_id;
    String goods_name,goods_zl,shop_price,message;
    int code;
    /**
     * The first request uses page 2 with 12 items; refresh and load-more then step page down or up
     * from here.
     */
    int page=2;
    int page_size=12;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_other, container, false);
		// Order matters: savaType needs the database opened by initDataBase, and it sets type
		// before initListview sends it; context must be set before the adapter is built from it.
		initDataBase();
		savaType();
		context=getActivity();
		init(rootView);
		initListview();
		mHandler = new Handler();
 		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Drops pending delayed refresh or load-more runnables so they do not run against a
		// destroyed view.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
	
	private void initDataBase() {
		// 初始化数据库
		mySqlitehelper=new MySqlitehelper(getActivity());
		writableDatabase = mySqlitehelper.getWritableDatabase();
		//初始化数据库工具
		mySqlTools=new MySqlTools(mySqlitehelper,writableDatabase);
	}
	private void init(View rootView) {
		// 初始化Listview属性
		mListView=rootView.findViewById(R.id.xListView);
		mListView.setXListViewListener(xListViewListener);
		mListView.setPullLoadEnable(true);
		//初始化存数据集合
		listGoodName = new ArrayList<String>();
		listGoods_zl = new ArrayList<String>();
		listShop_price = new ArrayList<String>();
	}
	public void savaType() {
		// Locks on the helper so these database methods do not interleave on the shared handle;
		// each reopens the database because an earlier call may have closed it.
		synchronized (mySqlitehelper) {
			if(!writableDatabase.isOpen()){
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			Cursor cursor = writableDatabase.query("typenum", null, null, null,
					null, null, null,null);
			try {
				// An existing row is overwritten with type 1; an empty table gets a new row with
				// type 1, which is then read back into the type field.
				if (cursor.getCount() > 0) {
					updataType(1);
				} else {
					ContentValues contentValues = new ContentValues();
					contentValues.put("type",1);
					writableDatabase.insert("typenum", null, contentValues);
					getType();
					writableDatabase.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				// The database is closed after every call, which is why each method checks isOpen
				// first.
				writableDatabase.close();
			}
		}
	}
	public void getType() {
		synchronized (mySqlitehelper) {
			if(!writableDatabase.isOpen()){
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			Cursor cursor = writableDatabase.query("typenum", null, null, null,
					null, null, null,null);
			try {
				if (cursor.getCount() > 0) {
					// With several rows the last row's value wins; with none, type keeps its
					// previous value.
					while (cursor.moveToNext()) {
						type=cursor.getInt(cursor.getColumnIndex("type"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
	}
	public void updataType(int type) {
		synchronized (mySqlitehelper) {
			if(!writableDatabase.isOpen()){
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			Cursor cursor = writableDatabase.query("typenum", null, null, null,
					null, null, null,null);
			if (cursor.getCount() > 0) {
				try {
					Cursor cursor1 = writableDatabase.rawQuery("select * from Persons where _id = 1", null);
					cursor1.close();
					ContentValues values = new ContentValues();
					//查询条件(源)，查询值有(要修改成的值)
					values.put("type",type);
					//修改信息，条件，查询语句
					writableDatabase.update("typenum", values,"_id=?", new String[] {"1"});
					writableDatabase.close();
					// getType reopens the database closed just above and reads the stored value
					// back into the type field.
					getType();
					writableDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {// 进行关闭
					cursor.close();
					writableDatabase.close();
				}
			}
		}
	}
	/**
	 * Both callbacks defer their work by 2000 ms on mHandler; onLoad then stops the header and
	 * footer spinners alike.
	 */
	private XListView.IXListViewListener xListViewListener = new XListView.IXListViewListener() {
		public void onRefresh() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					refreshListview();
					onLoad();
				}
			}, 2000);
		}
		public void onLoadMore() {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getmoreList();
					// Runs right after the request is only started, before any reply; rows appear
					// when get_GoodList_Json later adds them.
					adapter.notifyDataSetChanged();
					onLoad();
				}
			}, 2000);
		}
	};

	private void initListview(){
		goodList(type,page,page_size);
		adapter = new MyBaseAdapter(context,listGoodName,listGoods_zl,listShop_price);
		mListView.setAdapter(adapter);
	}
	private void refreshListview(){
		refreshList();
		// A new adapter over the same three lists replaces the old one.
		adapter = new MyBaseAdapter(context,listGoodName,listGoods_zl,listShop_price);
		mListView.setAdapter(adapter);
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
	private void refreshList() {
		getType();
		// Once page reaches 0, refresh only shows a toast and sends nothing. Starting from 2, two
		// refreshes send page 2 then page 1, and a third shows the toast.
		if((page)>0){
			goodList(type,page--,page_size+5);
			System.out.println("刷新=="+type);
			Toast.makeText(getActivity(), "刷新成功！",Toast.LENGTH_LONG).show();
		}else{
			Toast.makeText(getActivity(), "暂时没有新数据！",Toast.LENGTH_LONG).show();
		}
	}
	boolean isNoNum=false;
	private void getmoreList() {
		getType();
		isNoNum=true;
		Toast.makeText(getActivity(), "暂无更多数据！",Toast.LENGTH_LONG).show();
		// Sends the current page and then increments it, while page_size grows before sending:
		// from page 2 and size 12, the request uses page 2 with 17, leaving page 3 and size 17.
		goodList(type,page++,page_size+=5);
	}
	public void goodList(final int type,final int page,final int page_size){
		// The request runs on a new thread while the dialog is shown on the calling thread; the
		// dialog is closed on failure, on code 0 or 1, or once the adapter draws a filled row.
		proDia = new ProgressDialog(getActivity());
		proDia.setMessage("正在加载，请稍后 . . .");
	    proDia.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions from sending are printed and swallowed on this thread.
					get_Good_List(type,page,page_size);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The dialog is shown after the thread starts.
		proDia.show();
	}
	Boolean isLogin = false;
	//获取大的Json数据，并判断是否获取到数据
	private void jsonData(String result) {
		try {
			JSONObject jsonObject=new JSONObject(result);
			// If a key is missing, the exception is printed and code, message and data keep their
			// previous values, which onSuccess then tests.
			code = jsonObject.getInt("code");
			message = jsonObject.getString("message");
			data = jsonObject.getString("data");
			// isNoNum marks a reply whose data text is empty.
			if (TextUtils.isEmpty(data)) {
				isNoNum=true;
			}else{
				isNoNum=false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void get_GoodList_Json(String result) {
		try {
			// Each element must carry goods_id, goods_name, goods_zl and shop_price; a missing key
			// stops parsing, leaving the items added so far.
			JSONArray jsonArray=new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject=jsonArray.optJSONObject(i);
				goods_id = jsonObject.getInt("goods_id");
				goods_name = jsonObject.getString("goods_name");
				goods_zl = jsonObject.getString("goods_zl");
				shop_price = jsonObject.getString("shop_price");
				listGoodName.add(goods_name);
				// getString returns the text "null" for a JSON null, which is replaced by a
				// placeholder label.
				if ("null".equals(goods_zl.toString())) {
					listGoods_zl.add("暂无分类");
				}else{
					listGoods_zl.add(goods_zl);
				}
				if ("null".equals(shop_price.toString())) {
					listShop_price.add("暂无报价");
				}else{
					listShop_price.add(shop_price);
				}
				adapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only what 1 dismisses the dialog; other values are ignored.
	 */
	private Handler goodlist_Success_Handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				proDia.dismiss();
				break;
			}
	    }
	};
	/**
	 * what 0 dismisses the dialog and shows the server's message; what 3 does nothing.
	 */
	private Handler goodlist_Fail_Handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				proDia.dismiss();
				Toast.makeText(getActivity(), message,Toast.LENGTH_LONG).show();
				break;
			case 3:
				break;
			}
	    }
	};
	private void get_Good_List(int type,int page,int page_size){
		// For type 1, page 2 and size 12 this appends "&type=1&page=2&page_size=12" to Goods_list.
		String goodlist = ServerUtils.Goods_list+"&type="+type+"&page="+page+"&page_size="+page_size;
		loadUtils = new HttpUtils();
		loadUtils.send(HttpRequest.HttpMethod.GET, goodlist, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getActivity(), "无法连接到网络！", Toast.LENGTH_LONG).show();
				proDia.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				jsonData(responseInfo.result);
				// Code 0 reports failure and code 1 loads rows; any other code leaves the lists
				// and dialog unchanged.
				if (code==0) {
					Message msg = new Message();
					msg.what=0;
					goodlist_Fail_Handler.sendMessage(msg);
					adapter.notifyDataSetChanged();
				}
				if (code==1) {
					// removeAll with the list itself empties it, so each successful reply replaces
					// the shown rows instead of appending to them.
					listGoodName.removeAll(listGoodName);
					listGoods_zl.removeAll(listGoods_zl);
					listShop_price.removeAll(listShop_price);
					Message msg = new Message();
					msg.what=1;
					goodlist_Success_Handler.sendMessage(msg);
					get_GoodList_Json(data);
				}
			}
		});
	}
	/*
	 * 自定义的适配器
	 */
	public class MyBaseAdapter extends BaseAdapter {	
	        private LayoutInflater mInflater;
	        private Context mContext;
	        private List<String> mListGoodName;
	        private List<String> mListGood_Zl;
	        private List<String> mListShop_Price;
			
			public MyBaseAdapter(Context context,List<String> listGoodName, List<String> listGood_Zl,List<String> listShop_Price){
				this.mInflater = LayoutInflater.from(context);
				this.mContext = context;
				this.mListGoodName = listGoodName;
				this.mListGood_Zl = listGood_Zl;
				this.mListShop_Price = listShop_Price;
			}
			@Override
			public int getCount() {
				// Size comes from the name list alone, relying on the three lists having equal
				// length.
				return mListGoodName.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row view is inflated on every call; convertView is not reused.
				View mView = mInflater.inflate(R.layout.list_item, null);
				TextView tv_GoodName = mView.findViewById(R.id.goods_name);
				TextView tv_Good_Zl = mView.findViewById(R.id.goods_zl);
				TextView tv_Shop_Price = mView.findViewById(R.id.shop_price);
				Button mBtn_Contact = mView.findViewById(R.id.contact);
				mBtn_Contact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission.
						Intent myIntentDial = new Intent( Intent.ACTION_CALL, Uri.parse("tel:" +"000-000-0000"));
				        startActivity(myIntentDial); 
					}
				});
				tv_GoodName.setText(mListGoodName.get(position));
				tv_Good_Zl.setText(mListGood_Zl.get(position));
				tv_Shop_Price.setText(mListShop_Price.get(position));
				// The first drawn row with all three texts non-empty closes the dialog; the
				// placeholder labels keep the category and price from being empty when the server
				// sent null.
				if (!TextUtils.isEmpty(tv_GoodName.getText().toString())
						&&!TextUtils.isEmpty(tv_Good_Zl.getText().toString())
						&&!TextUtils.isEmpty(tv_Shop_Price.getText().toString()) ) {
					proDia.dismiss();
				}
				return mView;
			}
		}
}
