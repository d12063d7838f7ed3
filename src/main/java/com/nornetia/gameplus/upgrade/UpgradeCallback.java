/*
 * Receives each stage of an SDK update as its own call: query result, download, cancel, MD5 check,
 * errors.
 */
package com.nornetia.gameplus.upgrade;

/**
 * 更新SDK的回调接口：查询结果、下载过程、MD5校验与错误都通过它返回
 */
public interface UpgradeCallback {
	void onUpgradeInfoResult(int result, String message);

	void onDownloadStart();

	void onDownloadChange(int progress, int total);

	void onDownloadFinish(boolean success, String message);

	void onDownloadCancel();

	void onMD5CheckStart();

	void onMD5CheckFinish(boolean success, String message);

	void onError(String message);
}
