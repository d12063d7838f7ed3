/*
 * Keeps small pieces of push state in separate files. Each package's pop-window content goes under
 * Config.FILE_PUSH_URL, and notification ids and unread counts go under Config.FILE_PUSH_CONTENT,
 * with file names derived from the key by CommonUtility.stringMD5. Values are written as decimal
 * text and parsed back, with a fallback value when the text does not parse. setPushMsgNId also
 * raises a shared "push_nid" high-water mark, and getPushMsgNId uses that mark to give the next id
 * to a key that has none.
 */
package com.belvatro.jf.sdk.push;

import android.content.Context;

import com.belvatro.jf.sdk.push.config.Config;
import com.belvatro.jf.sdk.push.util.FileUtil;
import com.belvatro.jf.sdk.push.util.StringUtils;
import com.nornetia.gameplus.upgrade.CommonUtility;

import java.io.File;

public class PushFileUtil {
	public static void saveUrlFile(String package_name,String content) {
		// A null content becomes an empty string, so the write stores an empty list; PushReceiver
		// saves empty content this way to clear a package's pop-window list.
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
	/**
	 * Stores the highest notification id given out so far in a fixed-name file shared by every
	 * key; ctx is not used.
	 */
	public static void setCurrentPushNId(Context ctx,int nid){
		String msgFileName = "push_nid";
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		FileUtil.writerFile(filePath, ""+nid);
	}
	public static int getCurrentPushNId(Context ctx){
		String msgFileName = "push_nid";
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		String nidStr = FileUtil.readFile(filePath); 
		// 10 is the base when no id is stored or the text does not parse, so the first key with no
		// id gets 11 from getPushMsgNId.
		int nid = 10;
		try {
			nid = Integer.parseInt(nidStr);
		} catch (Exception e) { 
		}
		return nid;
	}
	
	public static void setPushMsgNId(Context ctx,String saveKey,int nid) {
		if (StringUtils.isNull(saveKey)) {
			return ;
		}
		// The "push_nid" suffix keeps this id file apart from the count file, which hashes saveKey
		// alone.
		String msgFileName = CommonUtility.stringMD5(saveKey+"push_nid");
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		FileUtil.writerFile(filePath, ""+nid); 
		// Raises the shared mark only when this id is larger: with mark 11 and nid 12 it stores
		// 12, so the next new key gets 13.
		int currentNid = getCurrentPushNId(ctx);
		if (currentNid<nid) {
			setCurrentPushNId(ctx, nid);
		}
	}
	public static int getPushMsgNId(Context ctx,String saveKey) {
		if (StringUtils.isNull(saveKey)) {
			return 10;
		}
		String msgFileName = CommonUtility.stringMD5(saveKey+"push_nid");
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		String nidStr = FileUtil.readFile(filePath); 
		// -1 marks a missing or unparsable id, and such a key gets one past the shared mark (mark
		// 12 gives 13); showNotification then saves that id through setPushMsgNId, so the key
		// keeps it.
		int nid = -1;
		try {
			nid = Integer.parseInt(nidStr);
		} catch (Exception e) { 
		}
		if (nid<0) {
			return getCurrentPushNId(ctx)+1;
		}
		return nid;
	}
	
	public static void setPushMsgCount(Context ctx,String saveKey,int count) {
		if (StringUtils.isNull(saveKey)) {
			return ;
		}
		String msgFileName = CommonUtility.stringMD5(saveKey);
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		FileUtil.writerFile(filePath, ""+count); 
	}
	
	public static int getPushMsgCount(Context ctx,String saveKey) {
		if (StringUtils.isNull(saveKey)) {
			return 0;
		}
		String msgFileName = CommonUtility.stringMD5(saveKey);
		String filePath = Config.FILE_PUSH_CONTENT + File.separator + msgFileName;
		String countStr = FileUtil.readFile(filePath); 
		// A missing or unparsable count is treated as 0 unread messages.
		int count = 0;
		try {
			count = Integer.parseInt(countStr);
		} catch (Exception e) { 
		}
		return count;
	}
	public static void resetMsgCount(Context context, String saveKey) {
		// Only a null key is skipped here; other keys still go through setPushMsgCount's own
		// isNull check.
		if (saveKey != null) {
			setPushMsgCount(context, saveKey, 0);
		}
	}
}
