/*
 * Names the SQLite database file and defines the table schemas, then creates four tables the first
 * time the file is opened: Persons, cat_list, typenum and push. Each table has an autoincrement
 * _id key and varchar columns, so cat_id is stored as text even when MySqlTools puts an int. The
 * uCenterInfo statement is built but onCreate does not execute it. The version stays 1 and
 * onUpgrade is empty, so schema changes here do not reach a database that already exists.
 */
package com.solbetor.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySqlitehelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper calls onUpgrade only when this number is higher than the version stored in
	 * the existing file.
	 */
	private static int version = 1;
	private static final String DATABASENAME = "51mzldb.db";
	private String MZl_TableName = "Persons";
	private String uCenter_Info = "uCenterInfo";
	private String cat_list_Table = "cat_list";
	private String TypeNum_Table = "typenum";
	private String push_Table= "push";



	private String createPushTable = "create table " + push_Table + "(" +
			"_id integer primary key autoincrement," + "pushType varchar)";

	private String create51MZLTable = "create table " + MZl_TableName + "("
			+ "_id integer primary key autoincrement," + "user_id varchar,"
			+ "password varchar," + "ecs_id varchar," + "username varchar)";

	private String createUCenter_Info = "create table " + uCenter_Info + "("
			+ "_id integer primary key autoincrement," + "alias varchar,"
			+ "cat_id varchar," + "username varchar)";

	private String createcat_list_Table = "create table " + cat_list_Table
			+ "(" + "_id integer primary key autoincrement,"
			+ "cat_id varchar," + "cat_name varchar)";
	private String typenum_list_Table = "create table " + TypeNum_Table
			+ "(" + "_id integer primary key autoincrement,"
			+ "type varchar)";

	Context mContext;

	public MySqlitehelper(Context context) {
		// A null CursorFactory makes queries return the default cursor type.
		super(context, DATABASENAME, null, version);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL(create51MZLTable);
		 db.execSQL(createcat_list_Table);
		 db.execSQL(typenum_list_Table);
		 db.execSQL(createPushTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
