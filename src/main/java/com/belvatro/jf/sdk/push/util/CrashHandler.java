/*
 * Handles uncaught exceptions by starting the app's launcher activity again in a new task,
 * broadcasting PUSH_ACTION_START for this package and then killing the current process.
 */
package com.belvatro.jf.sdk.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belvatro.jf.sdk.push.config.Config;

/**
 * @Description: 当应用出现异常时，重新启动应用，并通知push服务
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private Context mContext;

    public static final String TAG = "CrashHandler";

    public CrashHandler(Context context)
    {
        mContext = context;
    }

    /**
     * Relaunches the app's launcher activity, broadcasts PUSH_START and then kills this process.
     * The throwable itself is neither logged nor passed on.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        PackageManager packageManager = mContext.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(mContext.getPackageName());
        // The launcher activity's class name is taken from the package's launch intent and reused
        // to build an explicit MAIN/LAUNCHER intent below.
        String launcherActivityName = launchIntent.getComponent().getClassName();
        Intent restartIntent = new Intent();
        restartIntent.setClassName(mContext.getPackageName(), launcherActivityName);
        restartIntent.setAction(Intent.ACTION_MAIN);
        restartIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed because startActivity is called from a Context that need not be an
        // Activity.
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(restartIntent);
        //通知push服务
        Intent pushStartIntent = new Intent(Config.PUSH_ACTION_START);
        pushStartIntent.putExtra(Config.PUSH_TARGET_PACKAGE, ""+ mContext.getPackageName());
        BroadcastUtil.sendBroadcast(mContext, pushStartIntent);
        // The process ends here, so no earlier or default exception handler runs after this one.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
