/*
 * Background service that holds the socket connection and builds push notifications.
 * onStartCommand makes sure EnvUtil has an application context and then starts SocketManage. The
 * SocketManage is kept in a static field so PushReceiver can reach it for pings and click reports,
 * and onDestroy clears it. showPushMessage checks a message's type and target package and passes
 * it to showNotification. showNotification either forwards the message to another installed
 * package by broadcast, or, for this app, stores pop-window content, gets a notification id and
 * unread count from PushFileUtil, and posts a notification whose tap and dismiss broadcasts go
 * back to PushReceiver.
 */
package com.belvatro.jf.sdk.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.util.BroadcastUtil;
import com.belvatro.jf.sdk.push.util.EnvUtil;
import com.belvatro.jf.sdk.push.util.PushLog;
import com.belvatro.jf.sdk.push.util.StringUtils;

public class PushService extends Service {

	private static final String TAG = PushService.class.getSimpleName();
	/**
	 * Static so that receivers and static methods can reach the live connection; it is null before
	 * startSocket runs and after clear.
	 */
	public static SocketManage socketManage = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}
 
	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		 
		// Sets the context only when none exists, because startSocket reads it from EnvUtil.
		if (EnvUtil.getApplicationContext() == null) {
			EnvUtil.setApplicationContext(getApplicationContext());
		}
		// 初始化服务器连接实体类
		startSocket();
		return super.onStartCommand(intent, flags, startId);
	}

	public static void startSocket() {

		// Uses EnvUtil's context, so any caller must have set it first; PushReceiver does this
		// before it dispatches quick start.
		socketManage = SocketManage.getSingleInstance(EnvUtil.getApplicationContext());
		socketManage.startConnector();
	}

	@Override
	public void onDestroy() {
		clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Nulls the field after clearing, so PushReceiver's null checks skip ping and click work once
	 * the service is gone.
	 */
	public void clear() {
		if (socketManage != null) {
			socketManage.clear();
			socketManage = null;
		}
	}

	/**
	 * 启动推送服务
	 * 
	 * @param ctx
	 */
	public static void actionStart(Context ctx) {
		// setPackage ties the Config.SERVICE action to this app's package, which makes the intent
		// explicit.
		Intent i = new Intent(Config.SERVICE);
		PushLog.debug(TAG, ctx.getPackageName());
		i.setPackage(ctx.getPackageName());
		ctx.startService(i);
	}

	/**
	 * 终止整个推送服务
	 * 
	 * @param ctx
	 */
	public static void actionStopWhole(Context ctx) {
		PushLog.info(TAG, "service is stopped manually");
		Intent i = new Intent(Config.SERVICE);
		i.setPackage(ctx.getPackageName());
		ctx.stopService(i);
		// Also cancels the repeating ping, so PushReceiver's START2 branch stops restarting the
		// service.
		BroadcastUtil.cancelBroadcastDelayedRepeated(ctx);
	}

	/**
	 * 终止当前推送服务
	 */
	public static void actionStop() {
		PushLog.info(TAG, "socket is closed...");		 
		socketManage.clear();		 
	}

	public static void showPushMessage(Context ctx, Object obj) {
		
		if (obj == null) {
			PushLog.println("showPushMessage失败  obj==null "+(obj==null));
			return ;
		}
		
		if (obj instanceof MessageModel) {
			String msgId = ((MessageModel) obj).getMessageId();
			String title = ((MessageModel) obj).get_t();
			String content = ((MessageModel) obj).get_c();
			String packageName = ((MessageModel) obj).get_p();
			String  type = ((MessageModel) obj).get_tp();
			String ext = ((MessageModel) obj).getExt();
			String url = ((MessageModel) obj).get_u(); 
			
			
			if (StringUtils.isNull(type)) {
				PushLog.println("showPushMessage失败   type == null ");
				return ;
			}
			
			PushLog.println("showPushMessagemessage = "+	msgId + " " + title + " "
					+ content  + " " + packageName
					+" "+type		       
			    + " " + ext +" "+url);
			
			PackageInfo pInfo = null;
			// A message that names a package must name an installed one; a message with no package
			// is shown for this app.
			if (!StringUtils.isNull(packageName)) {
				PackageManager packageManager = ctx.getPackageManager();
				try {
					pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				} catch (Exception e) {
				 			
				}
			}
			if (pInfo==null&&!StringUtils.isNull(packageName)) {
				PushLog.println("showPushMessage失败   packageName not found "+packageName);
				return ;
			}
			MessageModel m = new MessageModel(msgId, title,  
					                                 content, packageName 
	                         ,type,ext,url
					);
			// Only the five types that PushReceiver's DO_COMMAND branch can open are passed on.
			if (!(Config.PUSH_MSG_TYPE_RTF.equals(type)
					||Config.PUSH_MSG_TYPE_URL.equals(type)
					||Config.PUSH_MSG_TYPE_GAME.equals(type)
					||Config.PUSH_MSG_TYPE_POPWINDOW.equals(type)
					||Config.PUSH_MSG_TYPE_POPWINDOW2.equals(type))) {
					PushLog.println("showPushMessage失败   type not support! ");
					return ;
			}
			showNotification(ctx, m); 
		} else {
			PushLog.println("showPushMessage失败   obj error ");
			return ;
		}
	}

	public static void showNotification(Context ctx, MessageModel message) { 
		if (message == null) {
			PushLog.println("showNotification失败  obj==null "+(message==null));
			return ;
		}
		
		String title = message.get_t();
		String content = message.get_c();
		String packageName = message.get_p();
		String type = message.get_tp();

		if (packageName == null) {
			packageName = "";
		}		
		String url = message.get_u();
		PushLog.println("showNotification packageName "+packageName);
		PackageInfo pInfo = null;
		if (!StringUtils.isNull(packageName)) {
			PackageManager packageManager = ctx.getPackageManager();
			try {
				pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
			 			
			}
		}

		// -------跳转方式-----
		if (!StringUtils.isNull(packageName) && !packageName.equals(ctx.getPackageName())) { 
			// A message for another installed package is forwarded as SHOW_NOTIFICATION to that
			// package, whose own receiver posts it, so nothing is counted here.
			if (pInfo!=null) {
				Intent forward = new Intent(Config.PUSH_ACTION_SHOW_NOTIFICATION);
				forward.putExtra(Config.PUSH_TARGET_PACKAGE, packageName);	
				forward.putExtra(Config.PUSH_EXTRA_MESSAGE, message);
				BroadcastUtil.sendBroadcast(ctx, forward);
			}else {
				PushLog.println("showNotification失败   packageName not found "+packageName);
			}
		} else {
			// 多条合并推送
			String saveKey = message.getSaveKey();
			// Pop-window messages are added to the front of the package's stored list, joined by a
			// tab and newline so the newest comes first; an empty url stops the method before
			// anything is counted or shown.
			if (Config.PUSH_MSG_TYPE_POPWINDOW.equals(type)||Config.PUSH_MSG_TYPE_POPWINDOW2.equals(type)) {
				String rtfFile = packageName;
				if (StringUtils.isNull(packageName)) {
					rtfFile=""+ctx.getPackageName();
				}				 
				
				if (StringUtils.isNull(url)) {
					PushLog.println("showNotification失败   url ==null ");
					return ;
				}
				String allRtfContents = PushFileUtil.readUrlFile(rtfFile); //目标包名
				//新的在前面，旧的在后面
				String rtfContents = message.serializ();
				if(rtfContents!=null){
					allRtfContents = rtfContents+"\t\n"+allRtfContents;
					PushFileUtil.saveUrlFile(rtfFile, allRtfContents);
				}										
				
				// POPWINDOW2 also opens PushActivity right away, with NEED_DELETE false, besides
				// posting the notification.
				if (Config.PUSH_MSG_TYPE_POPWINDOW2.equals(type)) {
					Intent i = new Intent(ctx, PushActivity.class);
					i.putExtra(Config.PUSH_EXTRA_MESSAGE, message);
					i.putExtra(Config.PUSH_EXTRA_NEED_DELETE, false);	
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(i);
				}				
			}
			
			// Id and count are read before they are saved. A new key gets the shared mark plus
			// one, and later messages for the same key reuse its id, so the notification is
			// replaced and shows counts 2, 3 and so on.
			int nid = PushFileUtil.getPushMsgNId(ctx, saveKey);			
			int count = PushFileUtil.getPushMsgCount(ctx, saveKey)+1;
			PushFileUtil.setPushMsgNId(ctx, saveKey, nid);
			PushFileUtil.setPushMsgCount(ctx, saveKey, count);
			
		
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			int resourcesId = ctx.getApplicationInfo().icon;				
			// Uses the target package's icon when it was found, otherwise this app's icon.
			if (pInfo!=null) {
				resourcesId = pInfo.applicationInfo.icon;
			}
			Notification notification = new Notification(resourcesId, title,
					System.currentTimeMillis());
			
			// 传递数据给action
			Intent command =new Intent(Config.PUSH_ACTION_DO_COMMAND);
			command.putExtra(Config.PUSH_TARGET_PACKAGE, ctx.getPackageName());
			command.putExtra(Config.PUSH_EXTRA_MESSAGE, message);
			
			Intent clear = new Intent(Config.PUSH_ACTION_CLEAR);
			clear.putExtra(Config.PUSH_TARGET_PACKAGE, ctx.getPackageName());
			clear.putExtra(Config.PUSH_EXTRA_MESSAGE, message);
			notification.flags |= Notification.FLAG_NO_CLEAR;
			// The dismiss and tap PendingIntents share nid as request code but carry different
			// actions, so they stay separate, and FLAG_UPDATE_CURRENT puts the latest message into
			// both.
			notification.deleteIntent = PendingIntent.getBroadcast(ctx,
					nid, clear, PendingIntent.FLAG_UPDATE_CURRENT);
			
			PendingIntent pi = PendingIntent.getBroadcast(ctx, nid, command,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// The title carries the count, so the third message for a key since the last reset
			// shows the title followed by " (3条)".
			notification.setLatestEventInfo(ctx, title+" ("+count+"条)", content, pi); 
			
			//通知栏上显示具体数值
			notification.number = count;
			//点击显示的图标会自动隐藏
			notification.flags=Notification.FLAG_AUTO_CANCEL;
			
			nm.notify(nid, notification);
			Config.displayMessage(ctx, message); 
		}
	}

}
