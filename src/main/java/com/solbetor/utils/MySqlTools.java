/*
 * Reads and writes the Persons and cat_list tables of a shared SQLite database. Every method locks
 * on the helper and reopens the database through it if an earlier call closed it. The save methods
 * close the database when they finish, and so does delete when the table has rows, so the next
 * call reopens it. Writes run in a transaction that commits only if setTransactionSuccessful runs
 * before endTransaction. The two get methods only print rows to the console and return nothing,
 * and hcList is not used by these methods.
 */
package com.solbetor.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solbetor.bean.Persons;

import java.util.List;

public class MySqlTools {
	/**
	 * The helper also serves as the lock, so instances that share a helper run their database work
	 * one at a time.
	 */
	private MySqlitehelper mySqlitehelper;
	/**
	 * This field is replaced by a fresh handle from the helper whenever an earlier call has closed
	 * it.
	 */
	private SQLiteDatabase writableDatabase;
	List<Persons> hcList;

	public MySqlTools(MySqlitehelper mySqlitehelper,
			SQLiteDatabase writableDatabase) {
		this.mySqlitehelper = mySqlitehelper;
		this.writableDatabase = writableDatabase;

	}

	public void savaData(String user_id_Value, String password_Value,
			String ecs_id_Value, String username_Value) {
		synchronized (mySqlitehelper) {

			// This reopen is needed because savaData, savaCat_List_Data and delete close the
			// handle when they end.
			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			writableDatabase.beginTransaction();
			try {

				ContentValues contentValues = new ContentValues();
				contentValues.put("user_id", user_id_Value);
				contentValues.put("password", password_Value);
				contentValues.put("ecs_id", ecs_id_Value);
				contentValues.put("username", username_Value);
				System.out
						.println("*****************************数据保存成功*****************************");
				// insert reports failure by returning -1 rather than throwing, so the transaction
				// is still marked successful in that case.
				writableDatabase.insert("Persons", null, contentValues);
				writableDatabase.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// endTransaction commits if the transaction was marked successful and rolls back
				// otherwise; the close that follows forces the next call to reopen.
				writableDatabase.endTransaction();
				writableDatabase.close();
			}

		}
	}

	public void savaCat_List_Data(int cat_id, String cat_name) {
		synchronized (mySqlitehelper) {

			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			writableDatabase.beginTransaction();
			// The duplicate check matches on cat_name only, so a row with the same name and a
			// different cat_id is not inserted; the query runs inside the open transaction.
			Cursor cursor = writableDatabase
					.rawQuery("select * from cat_list where cat_name = ?",
							new String[] { cat_name });
			try {
				// 先查数据库是否有当前插入的数据，重复则不插入
				if (cursor.getCount() > 0) {
					System.out.println("------此条数据重复");
				} else {

					ContentValues contentValues = new ContentValues();
					contentValues.put("cat_id", cat_id);
					contentValues.put("cat_name", cat_name);
					System.out
							.println("*****************************savaCat_List_Data数据保存成功*****************************");
					writableDatabase
							.insert("cat_list", null, contentValues);
					writableDatabase.setTransactionSuccessful();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed before the transaction ends and the database closes.
				cursor.close();
				writableDatabase.endTransaction();
				writableDatabase.close();
			}

		}
	}

	/**
	 * Neither parameter is read; the method prints every cat_list row, and unlike the save methods
	 * it leaves the database open.
	 */
	public void getcatlistData(int cat_id_Db, String cat_name_Db) {
		synchronized (mySqlitehelper) {

			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			Cursor cursor = writableDatabase.query("cat_list", null, null, null,
					null, null, null, null);
			LogUtils.e("--数据库", cursor.getCount() + "");
			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// getColumnIndex returns -1 for a missing column, so getInt throws; the
						// catch below then logs the table as empty.
						int cat_id = cursor.getInt(cursor
								.getColumnIndex("cat_id"));
						String cat_name = cursor.getString(cursor
								.getColumnIndex("cat_name"));
						System.out.println("查询catlist" + cat_id + "---"
								+ cat_name);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("--数据库", "数据库数据为空");
			} finally {
				cursor.close();
			}

		}
	}

	public void getlistData(String ecs_id_Value) {

		synchronized (mySqlitehelper) {
			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			// ecs_id_Value is not used as a filter: the query has no selection, so every Persons
			// row's ecs_id is printed.
			Cursor cursor = writableDatabase.query("Persons", null, null, null,
					null, null, null, null);
			LogUtils.e("--数据库", cursor.getCount() + "");
			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						String ecs_id = cursor.getString(cursor
								.getColumnIndex("ecs_id"));
						System.out.println("查询的字段==" + ecs_id);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.e("--数据库", "数据库数据为空");
			} finally {
				cursor.close();
			}

		}
	}

	public void delete() {
		synchronized (mySqlitehelper) {
			if (!writableDatabase.isOpen()) {
				writableDatabase = mySqlitehelper.getWritableDatabase();
			}
			Cursor cursor = writableDatabase.query("Persons", null, null, null,
					null, null, null, null);
			// On an empty table only the cursor is closed, and the database stays open.
			if (cursor.getCount() > 0) {
				writableDatabase.beginTransaction();
				try {
					// This query on _id 1 is closed at once, and its rows are never read.
					writableDatabase.rawQuery(
							"select * from Persons where _id = 1", null).close();
					// With a null where clause, delete removes every row in Persons and returns
					// how many it removed.
					int index = writableDatabase.delete("Persons", null, null);
					LogUtils.e("--delete数据库删除成功", "" + index);
					LogUtils.e("11--cursor.getCount()", "" + cursor.getCount());
					writableDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.e("13--数据库删除异常", "------");
				} finally {
					cursor.close();
					writableDatabase.endTransaction();
					writableDatabase.close();
				}
			} else {
				cursor.close();
			}
		}
	}
}
