/*
 * Mutable holder for one upgrade query's answer (return code, update flags, newest version,
 * download link, expected MD5) and the progress of its download. Every field starts at zero or
 * null until its setter is called.
 */
package com.nornetia.gameplus.upgrade;

/**
 * 升级信息查询结果与下载状态
 */
public class UpgradeData {
	private int retCode;
	private String retDesc;
	/**
	 * needUpdate and forceUpdate are int flags, not booleans.
	 */
	private int needUpdate;
	private int forceUpdate;
	private String lastVersion;
	private String downloadUrl;
	/**
	 * The expected digest of the file to download, as text.
	 */
	private String md5String;
	/**
	 * fileSize and downloadSize are longs, so sizes beyond the int range fit; nothing here keeps
	 * downloadSize at or below fileSize.
	 */
	private long fileSize;
	private long downloadSize;

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public void setRetDesc(String retDesc) {
		this.retDesc = retDesc;
	}

	public int getNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}

	public int getForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(int forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5String() {
		return md5String;
	}

	public void setMd5String(String md5String) {
		this.md5String = md5String;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
