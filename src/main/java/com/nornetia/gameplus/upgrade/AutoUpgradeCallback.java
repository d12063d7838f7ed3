/*
 * Turns the upgrade SDK's callbacks into Android dialogs. onUpgradeInfoResult reads the check
 * result and the network status fixed at construction, then decides whether and how to ask the
 * user. Confirming calls startUpdate with this same object, so the download and MD5 callbacks come
 * back here. The two progress dialogs are built once and reused, and nDownloadProgress is shared
 * by the download start, change, finish and cancel callbacks.
 */
package com.nornetia.gameplus.upgrade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.apache.log4j.Logger;

public class AutoUpgradeCallback implements UpgradeCallback //实现更新SDK所需要的回调函数接口
{
	private Context						myContext 				= null;//上下文
	private Logger						myLog  					= null;//日志对象
	/**
	 * Only 1 and 2 are compared in onUpgradeInfoResult; any other value makes an ordinary update
	 * (result 1) show no prompt.
	 */
	private int							nNetworkStatus 			= 0;//网络模式，1为WiFi，2为移动网络
	/**
	 * Last percentage shown in the download dialog, 0 to 100; it keeps the bar from moving
	 * backwards.
	 */
	private int							nDownloadProgress 		= 0;//当前下载进度
	private UpgradeUtility				myUpgradeUtils			= null;//全局更新SDK对象
	private ProgressDialog				md5CheckDialog; 			//MD5检测时使用的progress条
	private ProgressDialog				downloadDialog;				//文件下载时使用的progress条
	
	//传入Context、更新SDK的全局对象UpgradeUtility、Network状态执行构造函数
	public AutoUpgradeCallback(Context context,UpgradeUtility upgradeUtility,int networkStatus)//设置传入的值
	{
		myContext 			= context;
		myUpgradeUtils 		= upgradeUtility;
		nNetworkStatus 		= networkStatus;
		// Both dialogs are created here from myContext and reused by every later callback, so the
		// context must be able to show dialogs.
		md5CheckDialog 		= new ProgressDialog(myContext);
		md5CheckDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downloadDialog 		= new ProgressDialog(myContext);
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}
	
	//获取LOG对象
	public Logger getLogger()
	{
		if (myLog == null)
		{
			myLog = Logger.getLogger(AutoUpgradeCallback.class);
		}
		return myLog;
	}
	
	//1.获取更新信息回调接口
	@Override
	public void onUpgradeInfoResult(int result, String message) 
	{
		getLogger().error("onUpgradeInfoResult:result["+ result +"],message[" + message + "]");
		// Result 0 shows nothing, 1 prompts according to the network status, and 2 prompts on any
		// network; every other value is treated as an error code.
		if (result == 0)
		{
			//无需更新
			
		}
		else if (result == 1)
		{
			// On WiFi the prompt has only a confirm button, while on a mobile network a cancel
			// button is added.
			if (nNetworkStatus == 1)
			{
				//WiFi环境下发现更新，询问用户是否更新
				new AlertDialog.Builder(myContext)
				.setTitle("发现更新")
				.setMessage("发现新版本，请点击确定更新。")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	myUpgradeUtils.startUpdate(AutoUpgradeCallback.this);
                    }
                }).show();
			}
			if (nNetworkStatus == 2)
			{
				//移动网络环境下发现更新，需要用户再次确认
				new AlertDialog.Builder(myContext)
				.setTitle("发现更新")
				.setMessage("目前为移动网络环境，是否更新?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	myUpgradeUtils.startUpdate(AutoUpgradeCallback.this);
                    }
                }).show();	
			}
		}
		else if (result == 2)
		{
			//发现系统更新，不管是WIFI还是移动网络模式都需要进行提示
			new AlertDialog.Builder(myContext)
			.setTitle("发现更新")
			.setMessage("发现新版本，是否更新?")
			.setNegativeButton("取消", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	myUpgradeUtils.startUpdate(AutoUpgradeCallback.this);
                }
            }).show();
		}
		else
		{
			//出现了错误，在此进行错误提示
			new AlertDialog.Builder(myContext)
            .setTitle("执行更新操作出错")
            .setMessage("错误类型：[" + result + "],错误消息[" + message + "]")
            .setCancelable(false)
            .setPositiveButton("重试", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                	myUpgradeUtils.InitUpgradeAsync(myContext, AutoUpgradeCallback.this);
                }
            }).show();			
		}
	}
	
	//2.下载过程开始时调用的回调函数
	@Override
	public void onDownloadStart()
	{
		getLogger().debug("onDownloadStart");
		//启动下载，弹出下载Dialog提示用户
		nDownloadProgress = 0;
		downloadDialog.setCancelable(false);
		downloadDialog.setMax(100);
		downloadDialog.setProgress(0);
		downloadDialog.setTitle("正在更新...");
		downloadDialog.show();
	}
	
	//3.下载过程进度变化回调函数
	@Override
	public void onDownloadChange(int progress,int total)
	{
		getLogger().debug("onDownloadChange，progress["+ progress + "],total["+ total + "]");
		//换算成百分比，进度不回退时才更新Dialog
		float fProgress = (float)progress;
		fProgress = (fProgress / total) * 100.0F;
		if ((int)fProgress >= nDownloadProgress)
		{		
			nDownloadProgress = (int)fProgress;
			downloadDialog.setProgress(nDownloadProgress);
		}
	}
	
	//4.下载完成后调用回调函数
	@Override
	public void onDownloadFinish(boolean success, String message)
	{
		getLogger().error("onDownloadChange，success["+ success + "],message["+ message + "]");
		//下载完成，关闭下载Dialog，失败时提示用户重试
		if (success == false)
		{
			new AlertDialog.Builder(myContext)
            .setTitle("文件下载出错")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("重试", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                	myUpgradeUtils.startUpdate(AutoUpgradeCallback.this);
                }
            }).show();
		}
		else
		{
			nDownloadProgress = 100;
			downloadDialog.setProgress(nDownloadProgress);
		}
		// Runs on both outcomes, so the progress dialog closes even when the error dialog is
		// shown.
		downloadDialog.dismiss();
	}
	
	//5.用户取消下载时调用的回调函数
	@Override
	public void onDownloadCancel()
	{
		getLogger().error("onDownloadCancel");
		downloadDialog.dismiss();
		nDownloadProgress = 0;
	}
	
	//6.进行MD5校验过程开始时调用的回调函数
	@Override
	public void onMD5CheckStart()
	{
		getLogger().debug("onMD5CheckStart");
		md5CheckDialog.setTitle("MD5文件校验中");
		md5CheckDialog.setMessage("正在检查已经下载完成的文件，请稍等！");
		md5CheckDialog.show();
	}
	
	//7.MD5校验完成后，调用的回调函数，用户提示校验成功或者失败
	@Override
	public void onMD5CheckFinish(boolean success, String message)
	{
		getLogger().error("onMD5CheckFinish，success["+ success + "],message["+ message + "]");
		// Dismissed before any error dialog is built, so the spinner does not stay open behind it.
		md5CheckDialog.dismiss();
		if (success == true)
		{
			//校验成功，无需提示
		}
		else
		{
			new AlertDialog.Builder(myContext)
            .setTitle("文件验证出错")
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("重试",new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                	myUpgradeUtils.startUpdate(AutoUpgradeCallback.this);
                }
            }).show();
		}
	}
	
	@Override
	public void onError(String message)
	{
		//Sdk中执行过程中遇到了错误
		getLogger().error("onError，message["+ message + "]");
		// Retry goes back to InitUpgradeAsync and repeats the update check, unlike download and
		// MD5 failures, which retry with startUpdate.
		new AlertDialog.Builder(myContext)
        .setTitle("文件验证出错")
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("重试",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) 
            {
            	myUpgradeUtils.InitUpgradeAsync(myContext, AutoUpgradeCallback.this);
            }
        }).show();
	}
}
