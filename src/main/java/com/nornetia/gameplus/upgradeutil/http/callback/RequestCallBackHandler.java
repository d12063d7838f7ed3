package com.nornetia.gameplus.upgradeutil.http.callback;

public interface RequestCallBackHandler {
	/**
	 * Reports the bytes read so far; returns false when the request was stopped and reading must end.
	 */
	boolean updateProgress(long total, long current, boolean forceUpdateUI);
}
