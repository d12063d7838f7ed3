/*
 * Gets the list of session server addresses from a dispatch endpoint and caches it in a static
 * field for the life of the process. The request is a single HTTP GET with short timeouts. The
 * address string from the response is stored through PreferenceInfo and split on tabs. Any failure
 * returns null and leaves nothing cached.
 */
package com.belvatro.jf.sdk.push.network;

import android.content.Context;
import android.text.TextUtils;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.config.Constant;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.belvatro.jf.sdk.push.util.PushLog;
import com.belvatro.jf.sdk.push.util.StringUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 会话服务器地址池
 *
 */
public class SessionServerAddrs {
	private static final String TAG = SessionServerAddrs.class.getSimpleName();

	/**
	 * Once non-null, this is returned on every later call and never refreshed; a null fetch result
	 * makes the next call try again.
	 */
	private static String[] servers;
	
	public static String[] getSessionServers(Context ctx) {
		
		if(servers != null) return servers;
		
		servers = fetchServers(ctx);
		
		return servers;
	}
	
	private static String[] fetchServers(Context ctx) {
		// parameters of http client
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect and the read timeout are 3000 ms, so a request that is stalled at
		// either step fails within about three seconds of that step.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 3000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		// The query sends the stored app id along with fixed platform and sdk values.
		String urlParam = "?appId=" + PreferenceInfo.getAppIdValue(ctx)
				+ "&platform=1&sdk=2";
		
		HttpGet getRequest;
		if(Config.isformal){
			getRequest = new HttpGet(Constant.DISPATCH_FORMAL_DOMAIN+urlParam);
		} else{
			getRequest = new HttpGet(Constant.DISPATCH_TEST_DOMAIN+urlParam);
		}
		PushLog.info(TAG, getRequest.getURI().getHost()+"...........");
		try {
			HttpResponse response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != 200) {
				return null;
			}
			HttpEntity resEntity = response.getEntity();
			String resStr = "";
			if (resEntity == null) {
				// A null or malformed body makes the JSON parsing below throw, so the method ends
				// up in the catch block and returns null.
				resStr = null;
			} else {
				resStr = EntityUtils.toString(resEntity, "utf-8");
			}
			PushLog.info(TAG, "response: " + resStr);
			// JSON 会话服务器地址
			JSONObject json = new JSONObject(resStr);
			JSONObject data = json.optJSONObject("data");
			// A missing "data" object makes the next call throw, and an empty "addrs" throws on
			// purpose; both are logged and give null.
			String addrs = data.optString("addrs");
			PushLog.debug(TAG, "addrs: " + addrs);
			if (TextUtils.isEmpty(addrs)) {
				throw new Exception("null addrs");
			}
			// The raw tab-separated string is stored before it is split, so the stored value
			// matches what the server sent.
			PreferenceInfo.setServersValue(ctx, addrs);
			return StringUtils
					.splitString(addrs, "\t");
		} catch (Exception e) {
            PushLog.exception("@fetchServers exception", e);
		} finally {
			// The abort in finally also runs on the early non-200 return, so the request is
			// released on every path.
			getRequest.abort();
		}
		return null;
	}
}
