package com.nornetia.gameplus.upgradeutil.http.callback;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;

/**
 * Result of an HttpUtils request; every method runs on the main thread. After onStopped neither
 * onSuccess nor onFailure comes.
 */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public void onStopped() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
