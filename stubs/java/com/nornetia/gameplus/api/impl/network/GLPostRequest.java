// Stand-in for the GamePlus SDK's api.impl.network.GLPostRequest (the SDK is not here): a real HTTP
// POST (HttpClient) of a form body, the signature in the "sign" header. The JSON answer becomes a map
// of code, message ("msg" when there is no "message") and data, each as text; code "0" calls
// onSuccess, any other answer onFailure with the map, a network error or an answer that is not JSON
// onFailure(null).
package com.nornetia.gameplus.api.impl.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class GLPostRequest implements Runnable {

    private static final int TIMEOUT = 15000;

    private final String url;
    private final String body;
    private final String sign;

    public GLPostRequest(String url, String body, String sign) {
        this.url = url;
        this.body = body;
        this.sign = sign;
    }

    protected abstract void onSuccess(Map<?, ?> map);

    protected abstract void onFailure(Map<?, ?> map);

    @Override
    public void run() {
        Map<String, String> map = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
            HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
            HttpPost post = new HttpPost(url);
            if (sign != null && sign.length() > 0) {
                post.setHeader("sign", sign);
            }
            StringEntity entity = new StringEntity(body == null ? "" : body, "UTF-8");
            entity.setContentType("application/x-www-form-urlencoded");
            post.setEntity(entity);
            HttpResponse response = client.execute(post);
            JSONObject jo = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            map = new HashMap<String, String>();
            for (Iterator<String> keys = jo.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, jo.isNull(key) ? null : jo.get(key).toString());
            }
            if (!map.containsKey("message") && map.containsKey("msg")) {
                map.put("message", map.get("msg"));
            }
        } catch (Exception e) {
            map = null;
        } finally {
            client.getConnectionManager().shutdown();
        }
        if (map != null && "0".equals(map.get("code"))) {
            onSuccess(map);
        } else {
            onFailure(map);
        }
    }
}
