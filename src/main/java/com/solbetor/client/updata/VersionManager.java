/*
 * Compares the server's version code with the installed one, and downloads the apk. getInstance
 * makes a new manager on each call, bound to one AppVersion. setOnUpdateListener must come before
 * checkUpdateInfo or downLoad, because both report only through the listener. checkUpdateInfo runs
 * on the caller's thread, while downLoad copies the file on a background thread and posts every
 * callback to the main looper.
 */
package com.solbetor.client.updata;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 比较服务器版本与已安装版本，下载新的apk
 */
public class VersionManager {

	private Context context;
	private AppVersion version;
	private OnUpdateListener listener;
	/**
	 * Bound to the main looper, so callbacks posted from the download thread run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private VersionManager(Context context, AppVersion version) {
		this.context = context;
		this.version = version;
	}

	public static VersionManager getInstance(Context context, AppVersion version) {
		return new VersionManager(context, version);
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.listener = listener;
	}

	/** 检查更新：服务器版本号大于已安装的版本号即有新版本 */
	public void checkUpdateInfo() {
		if (version.getVersionCode() == null) {
			listener.onError("没有获取到服务器版本");
			return;
		}
		try {
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// A version code that is not a number throws NumberFormatException here, which this
			// method does not catch.
			listener.hasNewVersion(Integer.parseInt(version.getVersionCode()) > installed);
		} catch (NameNotFoundException e) {
			listener.onError(e.getMessage());
		}
	}

	/** 在子线程把apkUrl下载到 filePath/fileName */
	public void downLoad() {
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						listener.onDownloading();
					}
				});
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(version.getApkUrl()).openConnection();
					InputStream is = connection.getInputStream();
					// The directory must already exist; FileOutputStream creates or overwrites the
					// file in it.
					OutputStream os = new FileOutputStream(new File(version.getFilePath(), version.getFileName()));
					byte[] buffer = new byte[8192];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
					os.close();
					is.close();
					handler.post(new Runnable() {
						public void run() {
							listener.onSuccess();
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onError(e.toString());
						}
					});
				}
			}
		}.start();
	}
}
