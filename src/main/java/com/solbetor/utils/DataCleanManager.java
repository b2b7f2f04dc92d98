/*
 * Measures and empties the app's internal cache directory, plus the external one when external
 * storage is mounted. getFolderSize and deleteContents both walk directories recursively.
 */
package com.solbetor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 应用缓存（内部与外部缓存目录）的大小与清理
 */
public class DataCleanManager {

	/** 缓存大小，以KB计，如 "12.34KB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		// Bytes to KB with two decimals, rounded half up: 12637 bytes give 12.34KB. setScale
		// rounds the double, so floating-point noise from the division does not show.
		return new BigDecimal(size / 1024.0).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB";
	}

	/** 删除缓存目录里的内容 */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			// A file counts its length; directories themselves add nothing.
			return file.length();
		}
		long size = 0;
		for (File child : file.listFiles()) {
			size += getFolderSize(child);
		}
		return size;
	}

	private static void deleteContents(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File child : dir.listFiles()) {
			deleteContents(child);
			// Children are emptied before delete(), because a non-empty directory cannot be
			// deleted. The cache directories themselves are kept.
			child.delete();
		}
	}
}
