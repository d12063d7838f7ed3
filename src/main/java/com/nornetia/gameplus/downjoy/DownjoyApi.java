/*
 * Connects a game to the Downjoy SDK for login, logout and payment, and checks each result with
 * the GamePlus server before reporting it to the game. All state is static and shared. my_initGame
 * must run first, because every other entry point uses the downjoy instance it creates.
 * my_loginView stores the Activity in context, and the toast helpers, logout and the payment
 * dialog later reuse it. Login runs the SDK dialog, then a GamePlus handshake, then a server call
 * that trades the SDK token for a ticket and user id. Payment creates a server order, opens the
 * SDK payment dialog and then asks the server for the order status, with results posted to the
 * stored callbacks on the UI thread.
 */
package com.nornetia.gameplus.downjoy;

import android.app.Activity;
import android.os.Bundle;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.upgrade.CommonUtility;
import com.nornetia.gameplus.util.SignUtil;
import com.belvatro.jf.sdk.push.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DownjoyApi {
    /**
     * User id from the last successful login; my_payInGame signs and sends it, so a payment made
     * before any login sends it as null.
     */
    private static String userid;
    /**
     * Downjoy app id kept from my_initGame and sent again in the login URL built by getLoginUrl.
     */
    private static String appId;
    private static Downjoy downjoy;
    /**
     * Activity from the latest my_loginView; the toast and callback helpers, logout and the
     * payment dialog all run on it, so login must have been opened before those paths are used.
     */
    private static Activity context;
    private final static String CHANNEL_DOWNJOY_MARKET_CODE="G22";
    /**
     * Placed before and after the payment parameter string when computing the payment sign in
     * my_payInGame.
     */
    private static final String KEY = "YOUR_DOWNJOY_SIGN_KEY";
    /**
     * Game callbacks from the latest login or pay call; a newer call replaces the older one, so a
     * result from an earlier request still in flight reaches the newer callback.
     */
    private static LoginCallback logincallback = null;
    private static PayCallback paycallback = null;
    /**
     * Guards my_initGame so that repeated calls are ignored until my_exit clears it.
     */
    private static boolean initFlag = false;

    public static void setLogEnabled(boolean enable) {
        GamePlus.setLogEnabled(enable);
    }

    public static void setReleaseEnvironment(boolean enable) {
        GamePlus.setReleaseEnvironment(enable);
    }

    /**
     * Runs its body only once per init/exit cycle: it records appId, sets the channel market code
     * before GamePlus init, then creates the Downjoy instance. Later calls with different ids are
     * ignored while initFlag is true.
     */
    public static void my_initGame(Activity act, String gameId, String merchantId, String appId, String serverSeqNum, String apiKey) {
        if (initFlag == false) {
            LogDebugger.println("Downjoy.my_initGame() -> gameId=" + gameId);
            DownjoyApi.appId = appId;
            GamePlus.setMarketCode(CHANNEL_DOWNJOY_MARKET_CODE);  //渠道号：当乐
            GamePlus.my_initGame(act, gameId);
            downjoy = Downjoy.getInstance(act, merchantId, appId, serverSeqNum, apiKey);
            initFlag = true;
        }
    }

    /**
     * Clears initFlag so that my_initGame can run again, then destroys and drops the SDK instance;
     * every other entry point needs a new my_initGame after this.
     */
    public static void my_exit() {
        initFlag = false;
        downjoy.destroy();
        downjoy = null;
    }

    /**
     * Stores the Activity and callback in the shared fields, then opens the SDK login dialog on
     * the UI thread. On success the game gets 0 with userid, ticket and an empty phone; failures
     * report -1 with a message, and SDK error code 100 reports -100.
     */
    public static void my_loginView(Activity activity, final LoginCallback logincallback) {
        LogDebugger.println("DownjoyApi.my_loginView()");
        context=activity;
        DownjoyApi.logincallback = logincallback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downjoy.openLoginDialog(context, new CallbackListener() {
                    @Override
                    public void onLoginSuccess(final Bundle bundle) {
                        // mid and token from the SDK bundle are passed on to the server login URL.
                        String mid = bundle.getString("dj_mid");
                        final String token = bundle.getString("dj_token");
                        GamePlus.my_handshake(activity, new my_handshakeCallback() {
                            @Override
                            public void callback(Map<?, ?> map) {
                                // The handshake must report a code equal to the string "0"; a null
                                // map, a missing code or a numeric 0 all count as failure.
                                if(map==null||map.get("code")==null||!"0".equals(map.get("code"))){
                                    doToastAndCallbackForLogin(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
                                    return;
                                }
                                // The device id parameter is both signed and 3DES-encrypted with
                                // Config.RANDOM_KEY; if encryption throws, cipher stays empty and
                                // the request is still sent.
                                String deviceIdParam = "deviceid=" + GamePlus.getDeviceId(activity);
                                String sign = SignUtil.sign(deviceIdParam);
                                String cipher = "";
                                try {
                                    cipher = DESUtil.des3encrypt(deviceIdParam, Config.RANDOM_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Exchanges the SDK token for a GamePlus ticket; the body is empty
                                // and every value travels in the URL query.
                                GLRequestExecutor.doAsync(new GLPostRequest(getLoginUrl(token,mid,cipher), "", sign) {
                                    @Override
                                    protected void onFailure(Map<?, ?> map) {
                                        // Uses the server's message when one is present, otherwise
                                        // the fixed timeout text.
                                        if(map!=null&&map.get("message")!=null){
                                            doToastAndCallbackForLogin(-1, map.get("message").toString(), new HashMap<String, String>());
                                        } else {
                                            doToastAndCallbackForLogin(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
                                        }
                                    }
                                    @Override
                                    protected void onSuccess(Map<?, ?> map) {
                                        Map<String, String> retMap = new HashMap<String, String>();
                                        boolean handled = false;
                                        try {
                                            // The data field is a JSON string holding ticket and
                                            // user_id; a missing key, non-string data or bad JSON
                                            // throws and ends in the failure report below.
                                            String data = (String)map.get("data");
                                            JSONObject json = new JSONObject(data);
                                            String ticket =json.getString("ticket");
                                            // userid is stored statically before the callback so
                                            // that later payments can sign and send it.
                                            userid = json.getString("user_id");
                                            LoginInfoModel infoModel = new LoginInfoModel();
                                            infoModel.setUserid(userid);
                                            infoModel.setTicket(ticket);
                                            GamePlus.setLoginInfo(activity,infoModel);
                                            retMap.put("phone", "");
                                            retMap.put("ticket", ticket);
                                            retMap.put("userid", userid);
                                            // The success callback is posted without a toast,
                                            // unlike the failure helpers.
                                            context.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (DownjoyApi.logincallback != null) {
                                                        DownjoyApi.logincallback.callback(0, "", retMap);
                                                    }
                                                }
                                            });
                                            // Set only after every step above has completed, so
                                            // any exception leaves it false and triggers the -1
                                            // report.
                                            handled = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if(!handled) {
                                            doToastAndCallbackForLogin(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onLoginError(DownjoyError error) {
                        // Error code 100 is reported as -100; any other SDK code becomes -1 with
                        // text and code joined, e.g. message "x" and code 7 give "x(7)".
                        if(error.getMErrorCode() == 100){
                            doToastAndCallbackForLogin(-100, "登录取消", new HashMap<String, String>());
                        } else {
                            int code = error.getMErrorCode();
                            doToastAndCallbackForLogin(-1, String.format("%s(%d)", error.getMErrorMessage(), code), new HashMap<String, String>());
                        }
                    }
                    @Override
                    public void onError(Error error) {
                        doToastAndCallbackForLogin(-1, error.getMessage(), new HashMap<String, String>());
                    }
                });
            }
        });
    }

    /**
     * Logs out of the SDK and of GamePlus, but neither result affects the game's callback. That
     * callback always gets code 0 and an empty map on the UI thread right after both calls are
     * started. The SDK call uses the context stored at login rather than act.
     */
    public static void my_logout(Activity act, final LogoutCallback callback) {
        LogDebugger.println("DownjoyApi.my_logout()");
        downjoy.logout(context, new CallbackListener(){
            @Override
            public void onLogoutSuccess() {
                LogDebugger.println("logout ok");
            }
            @Override
            public void onLogoutError(DownjoyError error) {
                int code = error.getMErrorCode();
                String msg = String.format("%s(%d)", error.getMErrorMessage(), code);
                LogDebugger.println(msg);
            }
            @Override
            public void onError(Error error) {
                String msg = error.getMessage();
                LogDebugger.println(msg);
            }
        });
        GamePlus.my_logout(act, new LogoutCallback(){
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                if(code!=0){
                    LogDebugger.println(code+":"+msg);
                }
            }
        });
        act.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(callback!=null){
                    callback.callback(0, "", new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Creates a server order, opens the SDK payment dialog for the amount the server returns, then
     * asks the server for the order status. Reports 0 when the status is "1" and -3 without a
     * toast for any other status. Reports -2 when the status check fails or cannot be parsed, and
     * -1 for order or SDK errors.
     */
    public static void my_payInGame(final Activity _context, final String orderid, final String areaId, final String productId,final String extend, final PayCallback callback) {
        LogDebugger.println("DownjoyApi.my_payInGame()");
        paycallback = callback;
        // retMap echoes the order fields back to the game with every pay result except
        // order-request failures, which send an empty map.
        final Map<String, String> retMap = new HashMap<String, String>();
        retMap.put("orderid",orderid);
        retMap.put("areaid",areaId);
        retMap.put("productid", productId);
        retMap.put("extend", extend);
        retMap.put("userid", userid);
        final String deviceid = IMEIUtil.getDeviceIdAndroidId(_context);
        final String simid = IMEIUtil.getSimId(_context);
        StringBuffer sb = new StringBuffer();
        sb.append("areaid="+areaId)
                .append("&deviceid="+deviceid)
                .append("&ext="+extend)
                .append("&gameorder="+orderid)
                .append("&productid="+productId)
                .append("&simid="+simid)
                .append("&userid="+userid);
        // The sign is the upper-case MD5 of KEY plus params plus KEY, all lowercased, using raw
        // values in alphabetical key order; e.g. areaid=1, deviceid=d, ext=x, gameorder=o1,
        // productid=p, simid=s, userid=u hashes
        // KEY+"areaid=1&deviceid=d&ext=x&gameorder=o1&productid=p&simid=s&userid=u"+KEY.
        String sign = CommonUtility.stringMD5((KEY+sb.toString()+KEY).toLowerCase()).toUpperCase();

        // The POST body carries the same values URL-encoded and in a different key order; only the
        // raw string above is signed.
        String s = "areaid="+EncoderUtil.encode(areaId)+"&productid="+EncoderUtil.encode(productId)+"&userid="
                +EncoderUtil.encode(userid)+"&gameorder="+EncoderUtil.encode(orderid)+"&deviceid="+EncoderUtil.encode(deviceid)+"&simid="+EncoderUtil.encode(simid);
        s = s+"&ext="+EncoderUtil.encode(extend);
        GLRequestExecutor.doAsync(new GLPostRequest(getOrderUrl(),s, sign){
            @Override
            protected void onSuccess(Map<?, ?> map) {
                try{
                    String data = (String)map.get("data");
                    JSONObject jo = new JSONObject(data);
                    // gorder_id goes to the SDK as custom info, order_id is kept for the status
                    // check, and money is parsed as a float, e.g. "6.00" becomes 6.0f; a missing
                    // key or non-numeric money throws and reports -1.
                    final String customInfo =jo.getString("gorder_id");
                    final String serverorderid = jo.getString("order_id");
                    final String productName = jo.getString("item_name");
                    String amount = jo.getString("money");
                    final float amountf = Float.parseFloat(amount);
                    // Posted to the paying Activity's UI thread, but the dialog itself is opened
                    // on the context stored at login.
                    _context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //调用Downjoy支付接口
                            downjoy.openPaymentDialog(context, amountf, productName, customInfo, new CallbackListener() {

                                @Override
                                public void onPaymentError(DownjoyError error, String orderId) {
                                    int code = error.getMErrorCode();
                                    doToastAndCallbackForPay(-1, String.format("%s(%d)",error.getMErrorMessage(),code),retMap);
                                }

                                //支付成功后，回调游戏服务器确认
                                @Override
                                public void onPaymentSuccess(String orderId) {
                                    // The status request has an empty body and empty sign; the
                                    // server order id travels only in the URL.
                                    GLRequestExecutor.doAsync(new GLPostRequest(getPayResultUrl(serverorderid), "", "") {
                                        @Override
                                        protected void onFailure(Map<?, ?> map) {
                                            // A null failure map gives -1 with a timeout text; any
                                            // failure reply with a map gives -2.
                                            if(map==null){
                                                doToastAndCallbackForPay(-1, "网络连接超时，请稍候再试。", retMap);
                                            } else {
                                                doToastAndCallbackForPay(-2, "支付暂未成功。", retMap);
                                            }
                                        }
                                        @Override
                                        protected void onSuccess(Map<?, ?> map) {
                                            String data = (String)map.get("data");
                                            if(data==null){
                                                doToastAndCallbackForPay(-2, "支付暂未成功。", retMap);
                                            } else {
                                                try{
                                                    JSONObject jo = new JSONObject(data);
                                                    String status = jo.get("status").toString();
                                                    // Only status "1" counts as paid; any other status
                                                    // returns -3 without a toast.
                                                    if("1".equals(status)){
                                                        doToastAndCallbackForPay(0, "支付成功。", retMap);
                                                    } else {
                                                        doToastAndCallbackForPay(-3, "支付暂未成功。", retMap, false);
                                                    }
                                                } catch(Exception e){
                                                    doToastAndCallbackForPay(-2, "支付暂未成功。", retMap);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Error arg0) {
                                    doToastAndCallbackForPay(-1, arg0.getMessage(), retMap);
                                }
                            });
                        }
                    });
                } catch(Exception ex){
                	ex.printStackTrace();
                    doToastAndCallbackForPay(-1, "支付失败，请稍候再试。", retMap);
                }
            }
            @Override
            protected void onFailure(Map<?, ?> map) {
                if(map!=null&&map.get("message")!=null){
                    // Order-creation failures send an empty map rather than retMap, so the game
                    // gets no order fields back.
                    doToastAndCallbackForPay(-1, map.get("message").toString(), new HashMap<String, String>());
                } else {
                    doToastAndCallbackForPay(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
                }
            }
        });
    }

    public static void my_showDownjoyIconAfterLogined(boolean flag){
        downjoy.showDownjoyIconAfterLogined(flag);
    }

    /**
     * Forwards pause to the SDK; act is not used.
     */
    public static void my_pause(Activity act){
        downjoy.pause();
    }

    public static void my_resume(Activity act){
        downjoy.resume(act);
    }

    /**
     * Shows msg as a toast and calls the stored login callback on the UI thread of context, which
     * my_loginView must have set.
     */
    private static void doToastAndCallbackForLogin(final int code, final String msg, final Map<String,String> data) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showMessage(context, msg);
                if (logincallback != null) {
                    logincallback.callback(code, msg, data);
                }
            }
        });
    }

    private static void doToastAndCallbackForPay(final int code, final String msg, final Map<String,String> data) {
        doToastAndCallbackForPay(code,msg,data,true);
    }

    /**
     * Works like the login helper but calls the pay callback, and the toast is optional; the
     * three-argument form always shows it.
     */
    private static void doToastAndCallbackForPay(final int code, final String msg, final Map<String,String> data, final boolean showToast) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(showToast){
                    ToastUtil.showMessage(context, msg);
                }
                if (paycallback != null) {
                    paycallback.callback(code, msg, data);
                }
            }
        });
    }

    /**
     * Builds the server login URL, URL-encoding token, mid, the appId stored at init and the
     * cipher.
     */
    private final static String getLoginUrl(String token, String mid,String cipher){
        return Config.DOMAIN+"/v1/account/downjoy/user?token="+ EncoderUtil.encode(token)+"&mid="+
                EncoderUtil.encode(mid)+ "&appid="+ EncoderUtil.encode(appId)+"&cipher=" + EncoderUtil.encode(cipher);
    }

    private final static String getOrderUrl(){
        return Config.DOMAIN+"/v1/downjoypay/order";
    }

    /**
     * Appends orderid to the status URL exactly as given.
     */
    private final static String getPayResultUrl(String orderid){
        return Config.DOMAIN+"/v1/downjoypay/order/status?orderid="+orderid;
    }
}
