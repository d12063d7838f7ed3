/*
 * Sends callback results from Java to a Unity object and builds the JSON each callback carries.
 * sendMessage calls UnityPlayer.UnitySendMessage by reflection, passing the stored receiver name,
 * the callback method name and the JSON text, but only when Assembly.supportUnity3D is set. Each
 * builder emits an object with code, message and data, where data is a nested object or an empty
 * string when its key field is missing.
 */
package com.nornetia.gameplus.downjoy;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.ReflectorUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Unity3dWrapper {

    /**
     * Unity object name for all callbacks; volatile because the bridge methods write it and
     * callback threads read it, and each new bridge call overwrites it.
     */
    public static volatile String unityMessageReceiver;
    /**
     * Method names called on the receiving Unity object; each must match a method there.
     */
    public static final String INITIAL_CALLBACK = "GLInitialCallback";
    public static final String LOGIN_CALLBACK = "GLLoginCallback";
    public static final String LOGOUT_CALLBACK = "GLLogoutCallback";
    public static final String PAY_CALLBACK = "GLPayCallback";
    public static final String GET_TICKET_CALLBACK = "GLGetTicketCallback";
    public static void sendMessage(String method, String message) {
        // When Unity support is off, messages are dropped without any log.
        if(Assembly.supportUnity3D){
            try {
                LogDebugger.println("unity3d:method="+method+";para="+message);
                ReflectorUtil.invoke(
                        "com.unity3d.player.UnityPlayer",
                        "UnitySendMessage",
                        unityMessageReceiver, method, message
                );
            } catch (UnsatisfiedLinkError e) {
                // Only UnsatisfiedLinkError is caught here, and its trace prints only with debug
                // logging on.
                if(Assembly.showDebugLog){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Example: code 0, message "" and map {userid=42, ticket=t} give
     * {"code":0,"message":"","data":{"userid":"42","phone":"","ticket":"t"}}. Without userid, data
     * is "". A null phone becomes "", while a null ticket leaves that key out.
     */
    public static String getLoginCallbackToJson(int code, String msg, Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", msg);
            if(map.get("userid") != null) {
                JSONObject data = new JSONObject();
                data.put("userid", map.get("userid"));
                data.put("phone", map.get("phone") == null ? "" : map.get("phone"));
                data.put("ticket", map.get("ticket"));
                json.put("data", data);
            } else {
                json.put("data", "");
            }
        } catch (JSONException e) {
            if(Assembly.showDebugLog){
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * The map is ignored and data is always an empty string.
     */
    public static String getLogoutCallbackToJson(int code, String msg, Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", msg);
            json.put("data", "");
        } catch (JSONException e) {
            if(Assembly.showDebugLog){
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * data is built only when userid is present, so order failures that pass an empty map give
     * data "". A null orderid or extend becomes "", while a null areaid or productid leaves that
     * key out.
     */
    public static String getPayCallbackToJson(int code, String msg, Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", msg);
            if(map.get("userid")!= null) {
                JSONObject data = new JSONObject();
                data.put("userid", map.get("userid"));
                data.put("orderid", map.get("orderid") == null ? "" : map.get("orderid"));
                data.put("extend", map.get("extend") == null ? "" : map.get("extend"));
                data.put("areaid", map.get("areaid"));
                data.put("productid", map.get("productid"));
                json.put("data", data);
            } else {
                json.put("data", "");
            }
        } catch (JSONException e) {
            if(Assembly.showDebugLog){
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * data holds only the ticket, and is "" when the map has none.
     */
    public static String getTicketCallbackToJson(int code, String msg, Map<String, String> map) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", msg);
            if(map.get("ticket") != null) {
                JSONObject data = new JSONObject();
                data.put("ticket", map.get("ticket"));
                json.put("data", data);
            } else {
                json.put("data", "");
            }
        } catch (JSONException e) {
            if(Assembly.showDebugLog){
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Escapes quote, backslash, slash and the control characters b, f, n, r and t for use inside a
     * JSON string, leaving other characters unchanged; null or empty input gives "". Example:
     * a"b/c followed by a newline becomes a\"b\/c\n.
     */
    public static String string2Json(String s) {
        if (s == null || s.equals("")) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '\"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '/':
                        sb.append("\\/");
                        break;
                    case '\b':
                        sb.append("\\b");
                        break;
                    case '\f':
                        sb.append("\\f");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    default:
                        sb.append(c);
                }
            }
            return sb.toString();
        }
    }
}
