/*
 * Forwards an error message to Android's log under the given tag.
 */
package com.solbetor.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtils {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
