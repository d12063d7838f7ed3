// Stand-in for the Downjoy SDK's com.downjoy.Downjoy (the SDK is not here), with the members DownjoyApi
// calls. The login dialog succeeds with a mid and a token (dj_mid, dj_token); a test may make it fail
// instead (loginError). The payment dialog answers unpaid (onPaymentError); only test code may set
// paid. What each call receives is kept for the tests to read.
package com.downjoy;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Downjoy {

    /** Error code of the payment stand-in's unpaid answer. */
    public static final int PAY_UNPAID = 103;

    private static Downjoy instance;

    /** The mid the login dialog answers; the token is new for each login. */
    public static String mid = "10001";
    /** Set by a test: the next login dialog fails with this error. */
    public static DownjoyError loginError;
    /** Set by a test only: the payment dialog answers paid. */
    public static boolean paid;
    /** Every call this stand-in received, e.g. "pause", "resume", "showIcon:true", "pay:6.0:name:info". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public static String lastToken;

    public final String merchantId;
    public final String appId;
    public final String serverSeqNum;
    public final String apiKey;
    private boolean loggedIn;

    private Downjoy(String merchantId, String appId, String serverSeqNum, String apiKey) {
        this.merchantId = merchantId;
        this.appId = appId;
        this.serverSeqNum = serverSeqNum;
        this.apiKey = apiKey;
    }

    public static synchronized Downjoy getInstance(Activity activity, String merchantId, String appId,
            String serverSeqNum, String apiKey) {
        if (instance == null) {
            instance = new Downjoy(merchantId, appId, serverSeqNum, apiKey);
        }
        calls.add("getInstance:" + appId);
        return instance;
    }

    public void destroy() {
        calls.add("destroy");
        synchronized (Downjoy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void openLoginDialog(Activity activity, CallbackListener listener) {
        calls.add("login");
        DownjoyError error = loginError;
        loginError = null;
        if (error != null) {
            listener.onLoginError(error);
            return;
        }
        loggedIn = true;
        lastToken = UUID.randomUUID().toString().replace("-", "");
        Bundle bundle = new Bundle();
        bundle.putString("dj_mid", mid);
        bundle.putString("dj_token", lastToken);
        listener.onLoginSuccess(bundle);
    }

    public void logout(Activity activity, CallbackListener listener) {
        calls.add("logout");
        if (loggedIn) {
            loggedIn = false;
            listener.onLogoutSuccess();
        } else {
            listener.onLogoutError(new DownjoyError(101, "未登录"));
        }
    }

    public void openPaymentDialog(Activity activity, float money, String productName, String extInfo,
            CallbackListener listener) {
        calls.add("pay:" + money + ":" + productName + ":" + extInfo);
        String orderNo = "DJ" + System.currentTimeMillis();
        if (paid) {
            listener.onPaymentSuccess(orderNo);
        } else {
            listener.onPaymentError(new DownjoyError(PAY_UNPAID, "未支付"), orderNo);
        }
    }

    public void showDownjoyIconAfterLogined(boolean show) {
        calls.add("showIcon:" + show);
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume(Activity activity) {
        calls.add("resume");
    }
}
