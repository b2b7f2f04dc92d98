/*
 * Callbacks from VersionManager: the check result, an error message, the start of a download and
 * its end.
 */
package com.solbetor.client.updata;

/**
 * 检查更新与下载的回调，都在主线程
 */
public interface OnUpdateListener {

	void onSuccess();

	void onError(String msg);

	void onDownloading();

	void hasNewVersion(boolean has);
}
