/*
 * Entry points for the host app. initialize stores the app id and key, and setUserInfo stores the
 * user fields and then broadcasts a start action. stopPushService broadcasts a stop action, and
 * both broadcasts are addressed to the caller's package and handled by PushReceiver. Settings are
 * kept in PreferenceInfo or in static Config fields, and PushService is started only through
 * setUserInfo.
 */
package com.belvatro.jf.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.belvatro.jf.sdk.push.callback.SetUserInfoCallback;
import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.util.BroadcastUtil;
import com.belvatro.jf.sdk.push.util.CrashHandler;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.belvatro.jf.sdk.push.util.PushLog;
import com.belvatro.jf.sdk.push.util.ResultMsgMap;
import com.belvatro.jf.sdk.push.util.StringUtils;

public class PushSdkApi {
	private static final String TAG = PushSdkApi.class.getSimpleName();

	/**
	 * 1.0 初始化方法：appId, appKey，返回true表示成功，false表示失败
	 * @param context  Android Context类的实例
	 * @param appId    游戏或应用的唯一标识
	 * @param appKey   游戏或应用的唯一Key
	 * @return         初始化方法执行结果
	 */
	public static boolean initialize(Context context, int appId, String appKey)
	{
		boolean result = false;
		PushLog.debug(TAG, "appId: " + appId);
		
		// Accepts an appId of 0 or more and any appKey other than the empty string; on rejection
		// nothing is stored and false is returned.
		if (appId >= 0 && !"".equals(appKey))
		{
			PreferenceInfo.setAppIdValue(context, appId);
			PreferenceInfo.setAppKeyValue(context, appKey);
			
			result = true;
		}
		
		return result;
	}
	
	
	/**
	 * 2.0 启动服务，如果服务没开启的话。只有在设置了用户信息后才能启动服务
	 *  用户信息包括：areaId 设置用户服务器编号(>=0)，
	 *               roleName 设置用户角色名,(不为"")
	 *               extInfo 设置用户游戏或应用内的额外的可选信息
	 * @param context  Android Context类的实例
	 * @param areaId   应用或游戏里的用户服务器编号(>=0)
	 * @param roleName 应用或游戏里的用户角色名, String类型
	 * @param extInfo  应用或游戏里的用户其他可选信息
	 */
	public static void setUserInfo(Context context, int areaId, String roleName, String extInfo, SetUserInfoCallback callback)
	{
		PushLog.debug(TAG, "areaId: " + areaId +", roleName: " + roleName + ", extInfo: " + extInfo);
		
		//全局异常注册
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
		
		// Invalid input reports code -1 to the callback and stores nothing, though the crash
		// handler above is installed either way.
		if (areaId < 0 || "".equals(roleName))
		{
			if (callback != null) {
				callback.setUserInfoCallback(-1, ResultMsgMap.getMsg(-1));
			}
			return;
		}
		
		PreferenceInfo.setAreaIdValue(context, areaId);
		PreferenceInfo.setRoleNameValue(context, roleName);
		
		// An empty extInfo keeps any value stored earlier.
		if (!StringUtils.isEmpty(extInfo)) {
			PreferenceInfo.setExtInfoValue(context, extInfo);
		}
		
		//开始或重新连接服务器
		startPushService(context);
		
		// Code 0 means only that the values were stored and the start broadcast was sent, not that
		// the socket connected.
		if (callback != null) {
			callback.setUserInfoCallback(0, ResultMsgMap.getMsg(0));
		}
	}
	
	/**
	 * 3.0 开始启动推送服务
	 * 
	 */
	protected static void startPushService(Context ctx)
	{
		if (ctx != null) {
			// A broadcast is sent rather than starting PushService directly, so PushReceiver's
			// START branch both starts the service and schedules the repeating ping.
			Intent service_intent = new Intent(Config.PUSH_ACTION_START);
			service_intent.putExtra(Config.PUSH_TARGET_PACKAGE, ""+ctx.getPackageName());
			BroadcastUtil.sendBroadcast(ctx, service_intent);			
		} else {
			PushLog.info(TAG, "startPushService error");
		}
	}
	
	
	/**
	 * 4.0 停止推送服务
	 * 
	 */
	public static void stopPushService(Context ctx)
	{
		if (ctx != null) {
			Intent service_intent = new Intent(Config.PUSH_ACTION_STOP);
			service_intent.putExtra(Config.PUSH_TARGET_PACKAGE, ""+ctx.getPackageName());
			BroadcastUtil.sendBroadcast(ctx, service_intent);
			
		} else {
			PushLog.info(TAG, "stopPushService error");
		}
	}
	
	/**
	 * 5.0 获取服务状态
	 * 
	 * @return 服务状态代码， 0：没有开启, 1：已开启
	 */
	public static int checkServiceState(Context context, String packageName)
	{
		// Checks for this SDK's PushService class name inside the given package.
		return Config.checkServiceState(context, PushService.class.getName(), packageName);
	}
	
	/**
	 * 6.0 设置调试模式启用调试信息
	 * @param enable
	 */
	public static void setLogEnabled(boolean enable)
	{		 
		// These are static Config fields, so they apply to the whole process and to every later
		// call.
		Config.showDebugLog = enable;
	}
	
	// 正式版与测试版切换
	public static void setIsFormal(boolean isformal)
	{		 
		Config.isformal = isformal;
	}
	
	// 设置上报间隔时间
	private static void setReportIntervalMs(long intervalMillis)
	{		 
		// PushReceiver reads this value when it schedules the ping, so a new value takes effect
		// from the next START broadcast.
		Config.intervalMillis = intervalMillis;
	}
}
