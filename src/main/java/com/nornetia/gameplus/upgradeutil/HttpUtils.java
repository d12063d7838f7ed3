package com.nornetia.gameplus.upgradeutil;

import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Asynchronous HTTP over HttpClient: each request runs on a worker thread and reports to its
 * RequestCallBack on the main thread. The returned HttpHandler stops it.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpHandler<String> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack) {
		HttpRequestBase request;
		if (method == HttpRequest.HttpMethod.POST) {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				post.setEntity(params.getEntity());
			}
			request = post;
		} else {
			request = new HttpGet(url);
		}
		return start(request, null, false, callBack);
	}

	/**
	 * Downloads url into the file target; with autoResume the bytes already in target are kept
	 * and only the rest is asked for (Range header).
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return start(new HttpGet(url), target, autoResume, callBack);
	}

	private <T> HttpHandler<T> start(HttpRequestBase request, String target, boolean autoResume,
			RequestCallBack<T> callBack) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpHandler<T> handler = new HttpHandler<T>(new DefaultHttpClient(params), request, target, autoResume, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
