package com.nornetia.gameplus.downjoy;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;

import java.util.Map;

public class Unity3d {

    public static void setLogEnable(Activity act, boolean enable) {
        DownjoyApi.setLogEnabled(enable);
    }

    public static void init(final Activity _act, final String _gplusgameId, final String _merchantId, final String _appId, final String _serverSeqNum, final String _appKey){
        _act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_initGame(_act,_gplusgameId,_merchantId,_appId,_serverSeqNum,_appKey);
            }
        });
    }

    public static void destroy(){
        DownjoyApi.my_exit();
    }

    public static void login(final Activity _act, final String unityMessageReceiver) {
        Unity3dWrapper.unityMessageReceiver=unityMessageReceiver;
        _act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_loginView(_act, new LoginCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> obj) {
                        Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK, Unity3dWrapper.getLoginCallbackToJson(code, msg, obj));
                    }
                });
            }
        });
    }

    public static void logout(final Activity _act, final String unityMessageReceiver) {
        Unity3dWrapper.unityMessageReceiver=unityMessageReceiver;
        _act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_logout(_act, new LogoutCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> obj) {
                        Unity3dWrapper.sendMessage(Unity3dWrapper.LOGOUT_CALLBACK, Unity3dWrapper.getLogoutCallbackToJson(code, msg, obj));
                    }
                });
            }
        });
    }

    public static void pay(final Activity _act, final String unityMessageReceiver, final String _orderid,
                           final String _areaId, final String _productId, final String _extend) {
        Unity3dWrapper.unityMessageReceiver=unityMessageReceiver;
        _act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_payInGame(_act, _orderid, _areaId, _productId, _extend, new PayCallback() {
                    @Override
                    public void callback(int code, String msg, Map<String, String> obj) {
                        Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, Unity3dWrapper.getPayCallbackToJson(code, msg, obj));
                    }
                });
            }
        });
    }

    public static void pause(final Activity _act){
        _act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_pause(_act);
            }
        });
    }

    public static void resume(final Activity _act){
        _act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownjoyApi.my_resume(_act);
            }
        });
    }

    public static void getTicket(final Activity activity, final String unityMessageReceiver, final String gameId, final String userId) {
        Unity3dWrapper.unityMessageReceiver = unityMessageReceiver;
        GamePlus.my_getTicket(activity, gameId, userId, new GetTicketCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> obj) {
                Unity3dWrapper.sendMessage(
                        Unity3dWrapper.GET_TICKET_CALLBACK,
                        Unity3dWrapper.getTicketCallbackToJson(code, msg, obj)
                );
            }
        });
    }
}
