package com.belvatro.jf.sdk.push.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.util.BroadcastUtil;
import com.belvatro.jf.sdk.push.util.PushLog;

/**
 * 
 * Description: 网络变换接受器
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    public static String TAG = ConnectionChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        PushLog.info(TAG, "network changed...");
        ConnectivityManager connectMgr =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean tempConnect = false;
        if (connectMgr != null) {
            // getAllNetworkInfo is deprecated. The loop stops at the first network in the
            // CONNECTED state.
            NetworkInfo[] info = connectMgr.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length && tempConnect==false; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    	tempConnect = true;
                    }
                }
            }
        }
        
		// A broadcast is sent only when some network is connected. Losing connectivity is only
		// logged.
		if(tempConnect){
			// 客服端快速重连功能
	        PushLog.info(TAG, "quick restart due to network changing...");
	        Intent i = new Intent(Config.PUSH_ACTION_QUICK_START);
	        // The broadcast carries this app's package name under PUSH_TARGET_PACKAGE.
	        i.putExtra(Config.PUSH_TARGET_PACKAGE, context.getPackageName());
	        BroadcastUtil.sendBroadcast(context, i);
		}
    }
}
