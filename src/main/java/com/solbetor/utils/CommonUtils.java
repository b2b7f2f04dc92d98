/*
 * Static helpers for an Android app: checking a phone number by pattern, joining image URLs with
 * "|", checking external storage and network state, formatting the current time, setting the
 * wallpaper from an ImageView, and saving PNG bytes to external storage. The two path helpers
 * create their folders on demand and return an empty string when storage is not mounted.
 * Write2SDcard takes its folder from savaPath(1), and Bitmap2Bytes produces the kind of byte array
 * that method writes.
 */
package com.solbetor.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用工具类
 * 
 */
@SuppressLint("NewApi")
public class CommonUtils {
	/**
	 * 验证手机号是否正确
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
		// matches() requires the whole string to fit, so the number must be exactly 11 digits
		// starting with 1: "13812345678" passes, while a 10-digit string or one with a "+86"
		// prefix fails; a null mobile makes matcher() throw.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(mobile);
		return matcher.matches();
	}

	/**
	 * 转换urllist成字符串 (多张图片时使用)
	 * 
	 * @return String
	 */
	public static String getUrl(List<String> list) {
		String result = "";
		// One element is returned unchanged and an empty list gives "". More elements are joined
		// with "|" and no trailing separator, so ["a","b","c"] gives "a|b|c"; a null list throws.
		if (list.size() == 1) {
			result = list.get(0);
		} else if (list.size() == 0) {
			result = "";
		} else {
			StringBuilder url = new StringBuilder("");
			// The loop stops one short of the end so the last URL can be appended without a "|".
			for (int i = 0; i < list.size() - 1; i++) {
				url.append(list.get(i)).append("|");
			}
			// 后面的不再带|号
			url.append(list.get(list.size() - 1));
			return url.toString();
		}
		return result;
	}

	/**
	 * SD卡是否可用
	 * 
	 * @return
	 */
	public static boolean isSdCard() {
		String state = android.os.Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so a read-only mount also returns false.
		if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 返回存放图片的SD卡的路径
	 * 
	 * @return 存放图片的SD卡路径字符串
	 */
	public static String getImagePath() {
		String path = "";
		// When storage is not mounted the empty path is returned unchanged, so callers must handle
		// "".
		if (isSdCard()) {
			File file = android.os.Environment.getExternalStorageDirectory();
			path = file.getAbsolutePath() + "/qipa/ImageCache/";
			File rootfile = new File(path);
			// 若指定路径的文件夹不存在，则创建文件夹
			if (!rootfile.exists()) {
				rootfile.mkdirs();
			}
			// File drops the trailing slash, so the result ends in "ImageCache" and callers must
			// add "/" before a file name.
			path = rootfile.getAbsolutePath();
		}
		return path;
	}

	/**
	 * 判断网络连接是否已开
	 * 
	 * @return true 已打开 false 未打开
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Any non-null active network counts; the connected state of that network is not checked.
		if (info != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取系统当前时间
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getStringDate() {
		Date currentTime = new Date();
		// The time is formatted in the device's default time zone on a 24-hour clock, because of
		// HH.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 设置手机壁纸
	 * 
	 * @param activity
	 * @param imageView
	 */
	public static void setPhoto(Activity activity, ImageView imageView) {
		try {
			WallpaperManager wpm = WallpaperManager.getInstance(activity);
			// 获取屏幕宽度
			final int bitmapWidth = activity.getWindowManager()
					.getDefaultDisplay().getWidth();
			// 获取屏幕高度
			final int bitmapHeight = activity.getWindowManager()
					.getDefaultDisplay().getHeight();
			// The cast needs a BitmapDrawable. Another drawable type throws ClassCastException and
			// a missing drawable throws NullPointerException; neither is caught, because the catch
			// handles IOException only.
			Bitmap map = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			// The screen size is suggested as the desired wallpaper size before the bitmap is set.
			wpm.suggestDesiredDimensions(bitmapWidth, bitmapHeight);
			wpm.setBitmap(map);
		} catch (IOException e) {
			e.printStackTrace();
			LogUtils.e("----", "" + e);
		}
	}

	/**
	 * 将照片字节数据保存到SD卡
	 * 
	 * @param bytes
	 *            byte[]
	 */
	public static void Write2SDcard(byte[] bytes) {
		long name = System.currentTimeMillis();
		// The file is named by the current milliseconds, for example 1700000000000.png, inside the
		// PhotoCaches folder that savaPath(1) returns.
		File file = new File(CommonUtils.savaPath(1), name + ".png");

		// An existing file of the same name is left as it is, so a second call within the same
		// millisecond writes nothing.
		if (!file.exists()) {
			// try-with-resources closes the stream even when write fails; any error is only
			// printed.
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(bytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 返回 下载文件的SD卡路径<br>
	 * savaFlag 0,downloads,otherwise!=0,photos <br>
	 * 
	 * @return String
	 */
	public static String savaPath(int savaFlag) {
		String path = "";
		if (isSdCard()) {
			File file = android.os.Environment.getExternalStorageDirectory();
			// Flag 0 selects Downloads and every other value selects PhotoCaches, as in the
			// Javadoc above.
			if (savaFlag == 0)
				path = file.getAbsolutePath() + "/qipa/Downloads/";
			else
				path = file.getAbsolutePath() + "/qipa/PhotoCaches/";
			File rootfile = new File(path);
			// 若指定路径的文件夹不存在，则创建文件夹
			if (!rootfile.exists()) {
				rootfile.mkdirs();
			}
			path = rootfile.getAbsolutePath();
		}
		return path;
	}

	/**
	 * bitmp to byte[]
	 *
	 * @param bitmap
	 *            Bitmap
	 * @return byte[]
	 */
	public static byte[] Bitmap2Bytes(Bitmap bitmap)
	/* 将Bitmap转换成字节数组 */
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

}
