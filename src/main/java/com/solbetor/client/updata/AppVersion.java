/*
 * A plain holder. UpdataInfoUtils fills versionCode, apkUrl and description, while fileName and
 * filePath are not parsed and must be set before VersionManager.downLoad saves the file.
 */
package com.solbetor.client.updata;

/**
 * 服务器上的版本信息，及下载后apk存放的位置
 */
public class AppVersion {

	private String apkUrl;
	/**
	 * Kept as text. VersionManager parses it as an int, so it must hold a decimal integer.
	 */
	private String versionCode;
	private String description;
	private String fileName;
	private String filePath;

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
