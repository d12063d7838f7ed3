package com.nornetia.gameplus.upgradeutil.http;

import android.os.Handler;
import android.os.Looper;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.callback.FileDownloadHandler;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBackHandler;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * One request run on a worker thread; its callbacks are posted to the main thread. A reply with
 * status 300 or above is a failure whose exception code is the status. With a target the body is
 * written to that file, appending to it when the server answers a Range request with 206.
 */
public class HttpHandler<T> implements Runnable, RequestCallBackHandler {
	private static final long PROGRESS_INTERVAL = 300;

	private final HttpClient client;
	private final HttpUriRequest request;
	private final String target;
	private final boolean autoResume;
	private final RequestCallBack<T> callBack;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private volatile boolean stopped = false;
	private volatile boolean finished = false;
	private long lastUpdateTime = 0;

	public HttpHandler(HttpClient client, HttpUriRequest request, String target, boolean autoResume, RequestCallBack<T> callBack) {
		this.client = client;
		this.request = request;
		this.target = target;
		this.autoResume = autoResume;
		this.callBack = callBack;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		if (stopped) {
			return;
		}
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		}, false);
		try {
			if (target != null && autoResume) {
				long length = new File(target).length();
				if (length > 0) {
					request.setHeader("Range", "bytes=" + length + "-");
				}
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (status >= HttpStatus.SC_MULTIPLE_CHOICES) {
				if (entity != null) {
					entity.consumeContent();
				}
				fail(new HttpException(status, response.getStatusLine().getReasonPhrase()), response.getStatusLine().getReasonPhrase());
				return;
			}
			Object result;
			if (target == null) {
				result = entity == null ? null : EntityUtils.toString(entity, HTTP.UTF_8);
			} else {
				result = new FileDownloadHandler().handleEntity(entity, this, target,
						status == HttpStatus.SC_PARTIAL_CONTENT, null);
			}
			final ResponseInfo<T> responseInfo = new ResponseInfo<T>(status, (T) result);
			post(new Runnable() {
				public void run() {
					callBack.onSuccess(responseInfo);
				}
			}, true);
		} catch (Exception e) {
			fail(new HttpException(e), e.getMessage());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** Stops the request: reading ends, and onStopped comes instead of the result. */
	public void stop() {
		if (stopped || finished) {
			return;
		}
		stopped = true;
		request.abort();
		uiHandler.post(new Runnable() {
			public void run() {
				callBack.onStopped();
			}
		});
	}

	@Override
	public boolean updateProgress(final long total, final long current, boolean forceUpdateUI) {
		long now = System.currentTimeMillis();
		if (!stopped && (forceUpdateUI || now - lastUpdateTime >= PROGRESS_INTERVAL)) {
			lastUpdateTime = now;
			post(new Runnable() {
				public void run() {
					callBack.onLoading(total, current, false);
				}
			}, false);
		}
		return !stopped;
	}

	private void fail(final HttpException error, final String msg) {
		post(new Runnable() {
			public void run() {
				callBack.onFailure(error, msg);
			}
		}, true);
	}

	// Runs r on the main thread unless the request was stopped or has already delivered its result.
	private void post(final Runnable r, final boolean last) {
		uiHandler.post(new Runnable() {
			public void run() {
				if (stopped || finished) {
					return;
				}
				finished = last;
				r.run();
			}
		});
	}
}
