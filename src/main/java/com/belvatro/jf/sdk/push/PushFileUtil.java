package com.belvatro.jf.sdk.push;

import android.content.Context;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.util.FileUtil;
import com.belvatro.jf.sdk.push.util.StringUtils;
import com.nornetia.gameplus.upgrade.CommonUtility;

import java.io.File;

public class PushFileUtil {
	public static void saveUrlFile(String package_name,String content) {
		if (content==null) {
			content="";
		}
		String msgFileName = CommonUtility.stringMD5(package_name);
		String filePath = Config.FILE_PUSH_URL.getAbsolutePath() + File.separator + msgFileName;
		FileUtil.writerFile(filePath, content); 
	}
	public static String readUrlFile(String package_name) {
		String msgFileName = CommonUtility.stringMD5(package_name);
		String filePath = Config.FILE_PUSH_URL.getAbsolutePath() + File.separator + msgFileName;
		return FileUtil.readFile(filePath);
	}
	public static void setCurrentPushNId(Context ctx,int count){
		String msgFileName = "push_nid";
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		FileUtil.writerFile(filePath, ""+count);
	}
	public static int getCurrentPushNId(Context ctx){
		String msgFileName = "push_nid";
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		String countStr = FileUtil.readFile(filePath); 
		int count = 10;
		try {
			count = Integer.parseInt(countStr);
		} catch (Exception e) { 
		}
		return count;
	}
	
	public static void setPushMsgNId(Context ctx,String msg,int count) {
		if (StringUtils.isNull(msg)) {
			return ;
		}
		String msgFileName = CommonUtility.stringMD5(msg+"push_nid");
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		FileUtil.writerFile(filePath, ""+count); 
		int cid = getCurrentPushNId(ctx);
		if (cid<count) {
			setCurrentPushNId(ctx, count);
		}
	}
	public static int getPushMsgNId(Context ctx,String msg) {
		if (StringUtils.isNull(msg)) {
			return 10;
		}
		String msgFileName = CommonUtility.stringMD5(msg+"push_nid");
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		String countStr = FileUtil.readFile(filePath); 
		int count = -1;
		try {
			count = Integer.parseInt(countStr);
		} catch (Exception e) { 
		}
		if (count<0) {
			return getCurrentPushNId(ctx)+1;
		}
		return count;
	}
	
	public static void setPushMsgCount(Context ctx,String msg,int count) {
		if (StringUtils.isNull(msg)) {
			return ;
		}
		String msgFileName = CommonUtility.stringMD5(msg);
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		FileUtil.writerFile(filePath, ""+count); 
	}
	
	public static int getPushMsgCount(Context ctx,String msg) {
		if (StringUtils.isNull(msg)) {
			return 0;
		}
		String msgFileName = CommonUtility.stringMD5(msg);
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		String countStr = FileUtil.readFile(filePath); 
		int count = 0;
		try {
			count = Integer.parseInt(countStr);
		} catch (Exception e) { 
		}
		return count;
	}
	public static void resetMsgCount(Context context, String saveKey) {
		if (saveKey != null) {
			String msg = saveKey;
			setPushMsgCount(context, msg, 0);
		}
	}
}
