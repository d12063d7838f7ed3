/*
 * Holds the push SDK's shared settings: intent action and extra names, message type codes, a retry
 * interval, storage paths and debug switches. It also has three helpers. One compares a context's
 * package name with a given name. One reports whether a given service class of a given package is
 * among the running services. One sends a MessageModel as a broadcast that only the calling app's
 * own package can receive.
 */
package com.belvatro.jf.sdk.push.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belvatro.jf.sdk.push.model.MessageModel;

import java.io.File;
import java.util.List;

/**
 * File description: 配置文件
 */
public class Config {

     //----常量-------------------------------------------------------------------------------------
     public static final int PUSH_SERVICE_STOP  = 0;
     /**
      * PUSH_SERVICE_STOP and PUSH_SERVICE_START are the only two values checkServiceState returns.
      */
     public static final int PUSH_SERVICE_START = 1;
     /**
      * Action strings for intents sent between SDK components; each is prefixed with the SDK
      * package so it does not clash with other apps' actions.
      */
     public static final String PUSH_ACTION_START          = "com.belvatro.jf.sdk.push.intent.action.PUSH_START";
     public static final String PUSH_ACTION_START2         = "com.belvatro.jf.sdk.push.intent.action.PUSH_START_TWO";
     public static final String PUSH_ACTION_STOP           = "com.belvatro.jf.sdk.push.intent.action.PUSH_STOP";
     public static final String PUSH_ACTION_PING           = "com.belvatro.jf.sdk.push.intent.action.PUSH_PING";
     public static final String PUSH_ACTION_MSG_CLICKED    = "com.belvatro.jf.sdk.push.intent.action.PUSH_MSG_CLICKED"; //msg被点击
     public static final String PUSH_ACTION_DO_COMMAND     = "com.belvatro.jf.sdk.push.intent.action.PUSH_DO_COMMAND";  //command
     public static final String PUSH_ACTION_SHOW_NOTIFICATION = "com.belvatro.jf.sdk.push.intent.action.PUSH_SHOW_NOTIFICATION"; //msg被展示
     public static final String PUSH_ACTION_CLEAR          = "com.belvatro.jf.sdk.push.intent.action.PUSH_CLEAR";           //清除数据
     /**
      * Extra keys go with the actions above; PUSH_TARGET_PACKAGE carries the sender's package
      * name, as ConnectionChangeReceiver does for the quick-start broadcast.
      */
     public static final String PUSH_EXTRA_MESSAGE         = "PUSH_MESSAGE";
     public static final String PUSH_EXTRA_NEED_DELETE     = "PUSH_NEED_DELETE";
     public static final String PUSH_ACTION_QUICK_START    = "com.belvatro.jf.sdk.push.intent.action.PUSH_QUICK_START";     // 快速启动
     public static final String PUSH_TARGET_PACKAGE        = "PUSH_TARGET_PACKAGE";
     //----debug设置-------------------------------------------------------------------------------------
     //日志设置
     public static boolean showDebugLog              = true;
     /**
      * SessionServerAddrs reads this flag: true picks Constant.DISPATCH_FORMAL_DOMAIN, false picks
      * Constant.DISPATCH_TEST_DOMAIN.
      */
     public static boolean isformal                  = true;
     public static final String DISPLAY_MESSAGE_ACTION =
             "com.belvatro.android.gt.sdk.push.DISPLAY_MESSAGE";
     public static final String EXTRA_MESSAGE = "message";
     public static final String POWERN_ON_ACTION = "android.intent.action.BOOT_COMPLETED";
     public static final String SERVICE = "com.belvatro.jf.sdk.push.PushService";
     // 信息类型 1 - 图文  2 - 网址	3 - 游戏 4 - 弹窗
     public static final String PUSH_MSG_TYPE_RTF       = "1";
     public static final String PUSH_MSG_TYPE_URL       = "2";
     public static final String PUSH_MSG_TYPE_GAME      = "3";
     public static final String PUSH_MSG_TYPE_POPWINDOW = "4";
     public static final String PUSH_MSG_TYPE_POPWINDOW2 = "5";
     /**
      * Mutable default of 2*60*1000 = 120000 ms, which is two minutes.
      */
     public static long intervalMillis = 2*60*1000;
     public static final String RTF_MESSAGE_SEPARATOR = "\t\n";
     // 目录
     public static final File FILE_SDCARD             = Environment.getExternalStorageDirectory();
     public static final File FILE_LOCAL              = new File(FILE_SDCARD, "push");
     public static final File FILE_PUSH               = new File(FILE_LOCAL, "pushfiles");
     public static final File FILE_PUSH_CONTENT       = new File(FILE_PUSH, "content");
     public static final File FILE_PUSH_URL           = new File(FILE_PUSH, "url");
 
     /**
      * 判断上下文的包名是否与给定包名相同
      * 
      * @param context
      * @param packageName
      * @return
      */
     public static boolean isSamePackageName(Context context, String packageName) {
         // Returns false when either argument is null, instead of throwing.
         boolean isSame = false;
         if ((context != null) && (packageName != null)) {
             String contextPackageName = context.getPackageName();
             isSame = packageName.equals(contextPackageName);
         }
         return isSame;
     }
     
     @SuppressWarnings("deprecation")
     public static int checkServiceState(Context context, String className,
             String servicePackageName) {
         // Null arguments give PUSH_SERVICE_STOP, so a caller cannot tell bad input from a stopped
         // service.
         int ret = PUSH_SERVICE_STOP;
         if (context == null || className == null || servicePackageName == null) {
             return ret;
         }
 
         ActivityManager activityManager =
                 (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
         // Integer.MAX_VALUE asks for the full list, so no running service is cut off before the
         // scan.
         List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                 .getRunningServices(Integer.MAX_VALUE);
 
         String runningClassName;
         String packageName;
         for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
             runningClassName = serviceInfo.service.getClassName();
             packageName = serviceInfo.service.getPackageName();
             // Both the class name and the package must match exactly; the first match ends the
             // loop.
             if (runningClassName.equals(className) && packageName.equals(servicePackageName)) {
                 ret = PUSH_SERVICE_START;
                 break;
             }
         }
         return ret;
     }
 
     /**
      * The context must not be null. MessageModel is Serializable, so it goes into the intent as a
      * Serializable extra.
      */
     public static void displayMessage(Context context, MessageModel model) {
         Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
         // setPackage limits delivery to receivers inside the calling app's own package.
         intent.setPackage(context.getPackageName());
         intent.putExtra(EXTRA_MESSAGE, model);
         context.sendBroadcast(intent);
     }
 
}
