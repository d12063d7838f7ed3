/*
 * Dispatches the SDK's broadcast actions for this app. Boot completion is turned into a start
 * broadcast, and every other action is handled only when its target-package extra matches this app
 * through Config.isSamePackageName. Start launches PushService if it is stopped and schedules a
 * repeating ping, and each ping checks socket request timeouts off the receiver thread and sends a
 * start2 broadcast that restarts a stopped service. Other actions stop the service, post a
 * forwarded notification, clear a dismissed message's count and pop-window list, or, on a tap,
 * record the click and open the activity that the message type selects.
 */
package com.belvatro.jf.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.model.MessageModel;
import com.belvatro.jf.sdk.push.util.BroadcastUtil;
import com.belvatro.jf.sdk.push.util.EnvUtil;
import com.belvatro.jf.sdk.push.util.PreferenceInfo;
import com.belvatro.jf.sdk.push.util.PushLog;
import com.belvatro.jf.sdk.push.util.StringUtils;
import com.belvatro.jf.sdk.push.util.ThreadExecutor;
import com.belvatro.jf.sdk.push.util.Time;

import java.util.Date;

public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = PushReceiver.class.getSimpleName();
 
	@Override
	public void onReceive(final Context ctx, Intent intent) {
		String action = intent.getAction(); 
		
		// The boot broadcast carries no target-package extra, so the receiver sends the start
		// broadcast to its own package and handles it in a later onReceive.
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			Intent service_intent = new Intent(Config.PUSH_ACTION_START);
			service_intent.putExtra(Config.PUSH_TARGET_PACKAGE, ""+ctx.getPackageName());
			PushLog.info(TAG, "push service will start");	
			BroadcastUtil.sendBroadcast(ctx, service_intent);
		} else {
			String target_package = intent.getStringExtra(Config.PUSH_TARGET_PACKAGE);
			PushLog.println("PushReceiver "+intent.getAction()+" target_package "+target_package);
			if (Config.isSamePackageName(ctx, target_package)) {
				// Set before any branch runs, because PushService.startSocket reads the
				// application context from EnvUtil.
				EnvUtil.setApplicationContext(ctx);
						
				if (Config.PUSH_ACTION_MSG_CLICKED.equals(intent.getAction())) {
					PushLog.info(TAG, "report start...");
					// Click reporting runs through ThreadExecutor rather than inline, and does
					// nothing when PushService has no SocketManage.
					ThreadExecutor.doAsync(new Runnable() {
						@Override
						public void run() {
							try{
								if (PushService.socketManage!=null)
								PushService.socketManage.actionReportClickInfo(ctx);
							}catch(Exception e){
								PushLog.exception("@msgClicked", e);
							}
						}
					});
				} else if (Config.PUSH_ACTION_PING.equals(intent.getAction())) {
					// socketManage is null-checked because the repeating ping can still fire after
					// clear has reset it.
					ThreadExecutor.doAsync(new Runnable() {
						@Override
						public void run() {
							try{
								if (PushService.socketManage!=null)
								PushService.socketManage.checkRequestTimeout();
							}catch(Exception e){
								PushLog.exception("@ping", e);
							}
						}
					});
					// Each ping also sends START2, so a stopped service is started again once per
					// ping interval.
					Intent restart_intent = new Intent(Config.PUSH_ACTION_START2);
					restart_intent.putExtra(Config.PUSH_TARGET_PACKAGE, ""+ctx.getPackageName());	
					BroadcastUtil.sendBroadcast(ctx, restart_intent);
				} else if (Config.PUSH_ACTION_START.equals(intent.getAction())) {			 
					PushLog.info(TAG, "push service is starting");
					// The ping below is scheduled whatever the service state turns out to be.
					int serviceState = Config.checkServiceState(ctx,
							PushService.class.getName(), ctx.getPackageName());
					if (serviceState == Config.PUSH_SERVICE_STOP) {
						PushService.actionStart(ctx);
						PushLog.println("PushReceiver  serviceState "+serviceState);
					}else if (serviceState == Config.PUSH_SERVICE_START) { 
						PushLog.println("PushReceiver push service is started!  serviceState "+serviceState);
					}
					
					Intent ping_intent = new Intent(Config.PUSH_ACTION_PING);
					ping_intent.putExtra(Config.PUSH_TARGET_PACKAGE, ""+ctx.getPackageName());	
					// The ping repeats every Config.intervalMillis until actionStopWhole cancels
					// it through BroadcastUtil.cancelBroadcastDelayedRepeated.
					BroadcastUtil.sendBroadcastDelayedRepeated(ctx, ping_intent,Config.intervalMillis);
				}
				else if (Config.PUSH_ACTION_QUICK_START.equals(intent.getAction())) {			 
					PushLog.info(TAG, "......quick start.....");
					// Quick start connects the socket directly, without checking whether the
					// service is running.
					PushService.startSocket();
				}
				else if (Config.PUSH_ACTION_START2.equals(intent.getAction())) {
					int serviceState = Config.checkServiceState(ctx,
							PushService.class.getName(), ctx.getPackageName()); 
					if (serviceState == Config.PUSH_SERVICE_STOP) {	
						PushLog.info(TAG, "check push service state automatically...");
						PushService.actionStart(ctx);
					}
				} else if (Config.PUSH_ACTION_STOP.equals(intent.getAction())) { 
					int serviceState = Config.checkServiceState(ctx,
							PushService.class.getName(), ctx.getPackageName());
					if (serviceState != Config.PUSH_SERVICE_STOP) {
						// actionStopWhole also cancels the repeating ping, so START2 stops
						// restarting the service after this.
						PushService.actionStopWhole(ctx);
					}
					PushLog.println("PushReceiver push service is stoped! ");
				}
				 
				else if (Config.PUSH_ACTION_SHOW_NOTIFICATION.equals(intent
						.getAction())) {
					// Reached when another package's showNotification forwards a message to this
					// one; the message comes as a Serializable extra.
					MessageModel m = (MessageModel) intent.getSerializableExtra(Config.PUSH_EXTRA_MESSAGE);
					if(m != null)
					PushService.showPushMessage(ctx,m);
				}else if (Config.PUSH_ACTION_CLEAR.equals(intent
						.getAction())) {
					MessageModel m = (MessageModel) intent.getSerializableExtra(Config.PUSH_EXTRA_MESSAGE);
					if(m != null){
						String saveKey = m.getSaveKey();
						String type =  m.get_tp();
						// Dismissing a pop-window notification empties this package's stored list,
						// and every dismissal resets the key's unread count, so the next
						// notification for the key shows 1.
						if (Config.PUSH_MSG_TYPE_POPWINDOW.equals(type)||Config.PUSH_MSG_TYPE_POPWINDOW2.equals(type)) {
							PushFileUtil.saveUrlFile(target_package, ""); //目标包名
						}
						PushFileUtil.resetMsgCount(ctx, saveKey);	
					}
									
				}else if (Config.PUSH_ACTION_DO_COMMAND.equals(intent.getAction())) {
					if (ctx == null) {
						System.out.println("START_GAME_ACTION _ctx == null"); 
					} else {
						MessageModel m = (MessageModel) intent.getSerializableExtra(Config.PUSH_EXTRA_MESSAGE);
						if (m != null){
					        String saveKey = m.getSaveKey();
					        String type =  m.get_tp();
					        String url =  m.get_u();
					        String pkg =  m.get_p(); 
							
							Intent i = null;	 
							
							//更新消息点击记录
							PreferenceInfo.setMsgsValue(PreferenceInfo.MSG_C_SETTING, m.getMessageId(), ctx, Time.dateToStrDateTime24(new Date()));
							
							// RTF opens this app's launcher activity; if the app has no launch
							// intent, the caught exception leaves className empty and no activity
							// starts.
							if (Config.PUSH_MSG_TYPE_RTF.equals(type)) {
								PushFileUtil.resetMsgCount(ctx, saveKey);
								String className= "";
								try {
									PackageManager packageManager = ctx.getPackageManager();
									className = packageManager.getLaunchIntentForPackage(ctx.getPackageName()).getComponent().getClassName();								 
								} catch (Exception e) {
								}
								if (!StringUtils.isNull(className)) {	
									i = new Intent();
									i.setClassName(ctx.getPackageName(), className);
									i.setAction("android.intent.action.MAIN");
									i.addCategory("android.intent.category.LAUNCHER");
								}																
							}else if (Config.PUSH_MSG_TYPE_URL.equals(type)) {
								// URL messages open the link with ACTION_VIEW in whichever app the
								// system picks.
								if(!StringUtils.isNull(url)){
									i = new Intent(Intent.ACTION_VIEW, Uri
											.parse(url));									
								}								
							}else if (Config.PUSH_MSG_TYPE_GAME.equals(type)) {
								if (!StringUtils.isEmpty(pkg)) {
									PackageManager packageManager  = ctx.getPackageManager(); 
									// getLaunchIntentForPackage returns null when the package has
									// no launcher entry, and the message then falls into the i ==
									// null branch.
									i =  packageManager.getLaunchIntentForPackage(pkg);											 
								}
							} else if (Config.PUSH_MSG_TYPE_POPWINDOW.equals(type)||Config.PUSH_MSG_TYPE_POPWINDOW2.equals(type)) {
								// Pop-window types open PushActivity with NEED_DELETE true, while
								// the direct POPWINDOW2 launch in showNotification passes false.
								i = new Intent(ctx, PushActivity.class);
								i.putExtra(Config.PUSH_EXTRA_MESSAGE, m);		
								i.putExtra(Config.PUSH_EXTRA_NEED_DELETE, true);		
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							if (i == null) {
								System.out
										.println("PUSH_ACTION_DO_COMMAND i == null "); 
							} else {
								try {
									// NEW_TASK is needed to start an activity from a receiver
									// context; failures such as no app handling a URL are caught
									// so onReceive can finish.
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ctx.startActivity(i);									
								} catch (Exception e) {
									e.printStackTrace(); 
								}
							}
						}
						
					}
				}
			}else {
				PushLog.println("PushReceiver do nothing  _ctx "+ctx.getPackageName()+" target_package "+target_package);
			}
		}
	}

}
