/*
 * Static entry points for a Unity game: each posts the matching DownjoyApi call to the Activity's
 * UI thread. Login, logout and pay results are turned into JSON messages and sent back through
 * Unity3dWrapper. login, logout, pay and getTicket all store their receiver name in one shared
 * field, so the latest call decides which Unity object receives every later callback. destroy and
 * getTicket run on the calling thread rather than posting.
 */
package com.nornetia.gameplus.downjoy;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;

import java.util.Map;

public class Unity3d {

    /**
     * act is ignored; only the logging flag is forwarded.
     */
    public static void setLogEnable(Activity act, boolean enable) {
        DownjoyApi.setLogEnabled(enable);
    }

    /**
     * Init is posted to the UI thread, so when called from another thread it may not have run yet
     * when this method returns.
     */
    public static void init(final Activity activity, final String gameId, final String merchantId, final String appId, final String serverSeqNum, final String appKey){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_initGame(activity,gameId,merchantId,appId,serverSeqNum,appKey);
            }
        });
    }

    public static void destroy(){
        DownjoyApi.my_exit();
    }

    /**
     * Sets the receiver before posting, then sends the login result as JSON to the GLLoginCallback
     * method.
     */
    public static void login(final Activity activity, final String unityMessageReceiver) {
        Unity3dWrapper.unityMessageReceiver=unityMessageReceiver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_loginView(activity, new LoginCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK, Unity3dWrapper.getLoginCallbackToJson(code, msg, data));
                    }
                });
            }
        });
    }

    /**
     * Each logout reaches Unity with code 0, since DownjoyApi.my_logout reports success without
     * waiting for either logout result.
     */
    public static void logout(final Activity activity, final String unityMessageReceiver) {
        Unity3dWrapper.unityMessageReceiver=unityMessageReceiver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_logout(activity, new LogoutCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Unity3dWrapper.sendMessage(Unity3dWrapper.LOGOUT_CALLBACK, Unity3dWrapper.getLogoutCallbackToJson(code, msg, data));
                    }
                });
            }
        });
    }

    /**
     * Pay results go to GLPayCallback with the order fields echoed back in data, or an empty data
     * string when the order request itself failed.
     */
    public static void pay(final Activity activity, final String unityMessageReceiver, final String orderId,
                           final String areaId, final String productId, final String extend) {
        Unity3dWrapper.unityMessageReceiver=unityMessageReceiver;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_payInGame(activity, orderId, areaId, productId, extend, new PayCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> data) {
                        Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, Unity3dWrapper.getPayCallbackToJson(code, msg, data));
                    }
                });
            }
        });
    }

    public static void pause(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_pause(activity);
            }
        });
    }

    public static void resume(final Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_resume(activity);
            }
        });
    }

    /**
     * Calls GamePlus directly, bypassing DownjoyApi, and sends the ticket result to
     * GLGetTicketCallback.
     */
    public static void getTicket(final Activity activity, final String unityMessageReceiver, final String gameId, final String userId) {
        Unity3dWrapper.unityMessageReceiver = unityMessageReceiver;
        GamePlus.my_getTicket(activity, gameId, userId, new GetTicketCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                Unity3dWrapper.sendMessage(
                        Unity3dWrapper.GET_TICKET_CALLBACK,
                        Unity3dWrapper.getTicketCallbackToJson(code, msg, data)
                );
            }
        });
    }
}
