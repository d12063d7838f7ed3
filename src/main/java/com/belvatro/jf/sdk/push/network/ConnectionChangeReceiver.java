/*
 * Reacts to connectivity broadcasts by checking whether any network reports CONNECTED. If one
 * does, it broadcasts a quick-start intent tagged with this app's package so the push connection
 * can be re-established. Losing the connection sends nothing.
 */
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
        boolean connected = false;
        if (connectMgr != null) {
            NetworkInfo[] networks = connectMgr.getAllNetworkInfo();
            if (networks != null) {
                // The loop stops at the first connected network; a null ConnectivityManager or a
                // null array leaves connected false.
                for (int i = 0; i < networks.length && connected==false; i++) {
                    if (networks[i].getState() == NetworkInfo.State.CONNECTED) {
                    	connected = true;
                    }
                }
            }
        }
        
		if(connected){
			// 客服端快速重连功能
	        PushLog.info(TAG, "quick restart due to network changing...");
	        Intent quickStart = new Intent(Config.PUSH_ACTION_QUICK_START);
	        // The package extra tells receivers which app requested the quick start.
	        quickStart.putExtra(Config.PUSH_TARGET_PACKAGE, context.getPackageName());
	        BroadcastUtil.sendBroadcast(context, quickStart);
		}
    }
}
