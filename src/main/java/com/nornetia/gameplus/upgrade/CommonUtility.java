/*
 * Static helpers for the upgrade flow: MD5 of files and strings as lowercase hex, a size check on
 * a partly downloaded file, launching the system package installer, and reporting the network type
 * and external storage state. They also build a device identifier. The network codes 0, 1 and 2
 * match the values AutoUpgradeCallback compares its network status against. IMEI and Android ID
 * are cached in public static fields once set, and one Logger is created lazily and shared.
 */
package com.nornetia.gameplus.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class CommonUtility
{
	public static String strImei 		 = null;
	public static String strAndroidID 	 = null;
	private static Logger myLog  		 = null;
	
	//生成文件的MD5
	public static String fileMD5(String filePath) throws IOException 
	{
		int 				bufferSize = 256 * 1024;
		FileInputStream 	fis 	   = null;
        DigestInputStream 	dis 	   = null;  
        try  
        {  
            MessageDigest md 	 = MessageDigest.getInstance("MD5");  
            fis 	 			 = new FileInputStream(filePath);  
            dis 	 			 = new DigestInputStream(fis, md);  
            byte[] buffer 		 = new byte[bufferSize];  
            while (dis.read(buffer) > 0); // 读完整个文件后再取digest  
            byte[] resultByteArray = dis.getMessageDigest().digest();
            String md5 			 = byteArrayToHex(resultByteArray);
            getLogger().debug("fileMD5 Gen OK:[" + md5 + "]");
            dis.close();  
	        fis.close();
	        return md5;  
        } 
        catch (NoSuchAlgorithmException e) 
        {  
        	// Only a missing MD5 algorithm is caught and yields null; I/O errors such as a missing
        	// file reach the caller as IOException.
        	getLogger().error("fileMD5 Gen Fail:[No Such Algorithm Exception:" + e.getMessage()+ "]");
        } 
        finally
        {  
	        if (dis != null)
	        {
	        	dis.close();
	        }
	        if (fis != null)
	        {
	        	fis.close();
	        }
        }
        return null;
	}
	
	//计算字符串的MD5
	public static String stringMD5(String message)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text is hashed as that
			// charset's bytes.
			byte[] inputByteArray 		= message.getBytes();
			messageDigest.update(inputByteArray);
			byte[] resultByteArray 		= messageDigest.digest();
			return byteArrayToHex(resultByteArray);
		}
		catch (NoSuchAlgorithmException e)
		{
			getLogger().error("stringMD5 Gen Fail:[No Such Algorithm Exception:" + e.getMessage()+ "]");
		}
		return null;
	}
	
	//Byte数组转换成16进制字符串格式
	public static String byteArrayToHex(byte[] byteArray) 
	{
		String 	hexString 	= "";
		String 	strTmp 		= "";
		for (int i = 0; i < byteArray.length; i++)
	    {  
	        // Masking with 0xFF maps negative bytes to 0-255, so byte -1 becomes "ff". Single
	        // digits are zero-padded, so 0x0A becomes "0a" and a 16-byte MD5 gives 32 characters.
	        // An empty array gives "".
	        strTmp = Integer.toHexString(byteArray[i] & 0xFF);  
	        if (strTmp.length() == 1) 
	        {  
	            hexString = hexString + "0" + strTmp;  
	        }  
	        else
	        {  
	            hexString = hexString + strTmp;  
	        }  
	        if(i < byteArray.length - 1)
	        {  
	            hexString = hexString + "";  
	        }  
	    } 
	    return hexString;  
	}
	
	//利用系统原生的安装程序安装软件
	public static boolean install(Context context,String strFilePath)
	{
		boolean bResult  = false;
		File 	apkFile  = new File(strFilePath);
		
		// length() is 0 for a missing file, so both empty and absent files fail here and the
		// method returns false without starting anything.
		if ((apkFile != null)&&(apkFile.length() > 0)&&(apkFile.exists())&&(apkFile.isFile()))
		{
			//采用隐式的Intent动作，调用手机默认的APK安装程序进行安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// True only means the installer intent was started; the system installer takes over
			// from here.
			intent.setDataAndType(Uri.parse("file://"+ strFilePath), "application/vnd.android.package-archive");
			// Required when context is not an Activity, because starting an activity from such a
			// context needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			getLogger().debug("install OK:[Start Intent package_install]");
			bResult = true;
		}
		else
		{
			getLogger().error("install Fail:[File Error]");
		}
		return bResult;
	}
	
	//获取当前Android套件的版本号
	public static int getAndroidVersion()
	{
		return Build.VERSION.SDK_INT;	
	}
	
	//返回0表示无可用网络，1表示WiFi可用，2表示移动网络可用
	public static int isNetworkAvailable(Context context)
	{
		//先检查是否为WiFi模式，再检查是否为移动网络模式下
		ConnectivityManager 	connectivityManager 	= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo 			wifiInfo 		= connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI);  
        NetworkInfo 			mobileInfo 	= connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE);  
        int 	nResult 		= 0;
        // WiFi wins whenever it is available, and mobile is reported only when WiFi is absent or
        // unavailable. Example: WiFi present but unavailable and mobile available gives 2; neither
        // available gives 0.
        if (wifiInfo != null)
        {
        	//手机存在WIFI 网卡
        	if (mobileInfo != null)
        	{
        		//手机存在移动网卡
        		if (wifiInfo.isAvailable())
        		{
        			//WIFI可用，WIFI优先
        			nResult = 1;
        		}
        		else
        		{
        			if (mobileInfo.isAvailable())
        			{
        				//移动网络可用
        				nResult = 2;
        			}
        		}
        	}
        	else
        	{
        		//手机没有移动网卡
        		if (wifiInfo.isAvailable())
        		{
        			//WIFI可用，WIFI优先
        			nResult = 1;
        		}
        	}
        }
        else
        {
        	//手机不存在WIFI网卡
        	if (mobileInfo != null)
        	{
        		//手机存在移动网卡
        		if (mobileInfo.isAvailable())
    			{
    				//移动网络可用
    				nResult = 2;
    			}
        	}
        }
        return nResult;
	}
	
	public static String getStoreageDir()
	{
		String strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The path ends with a separator, so callers can append a file name directly.
        return strPath + File.separator + "sdgUpdateService" + File.separator;
	}
	
	public static boolean isSDCardAvailable() 
	{
		boolean bResult = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			bResult = true;
		}
		else
		{
			bResult = false;
		}
		return bResult;
	}
	
	//检查文件是否存在，并检查大小是否相同，如果相同则为完整，如果不同，则不完整需要进行重新下载
	//返回0表示不存在文件、文件长度为0或者文件超长已删除，返回1表示文件不完整没有下载完成，返回2表示文件完整
	public static int checkFileExits(String strFilePath,long nFileSize)
	{
		File 		checkFile 	= new File(strFilePath);
		long 		fileLen 	= 0;
		// A missing file or a directory leaves fileLen at 0, so the method returns 0.
		if ((checkFile.isFile())&&(checkFile.exists()))
		{
			fileLen = checkFile.length();
		}
		
		int nResult = 0;
		// Example with nFileSize 1000: length 0 returns 0, 400 returns 1 so the download can
		// resume, 1000 returns 2, and 1200 is deleted and returns 0. If nFileSize is 0, any
		// non-empty file falls to the delete branch.
		if (fileLen == 0)
		{
			getLogger().debug("checkFileExits,FileLen[ 0 ],Return 0");
			//当前文件不存在或者长度为0，需要重新启动新的下载
			nResult = 0;
		}
		else if ((fileLen > 0)&&(fileLen < nFileSize))
		{
			getLogger().debug("checkFileExits,FileLen[" +  fileLen+ "],Return 1");
			//文件不完整没有下载完成，需要接着再次进行下载
			nResult = 1;
		}
		else if (fileLen == nFileSize)
		{
			getLogger().debug("checkFileExits,FileLen[" +  fileLen+ "],Return 2");
			//文件完整已经下载完成
			nResult = 2;
		}
		else
		{
			//删除该文件
			boolean bDel = checkFile.delete();
			if (bDel == true)
			{
				getLogger().debug("checkFileExits,FileLen[" +  fileLen+ "],Del OK,Return 0");
			}
			else
			{
				getLogger().debug("checkFileExits,FileLen[" +  fileLen+ "],Del Fail,Return 0");
			}
			// Returns 0 whether or not the delete succeeded; only the log line differs.
			nResult = 0;
		}
		return nResult;
	}
	
	//获取当前运行环境的DeviceID
	public static String getDeviceId(Context context)
	{
		//拼接IMEI号码与Android ID作为设备标识
		String strDeviceId	= "";
		// The result has the form IMEI-AndroidID, and either half may be empty if its lookup
		// threw.
		strDeviceId 		= getImei(context)+"-"+getAndroidId(context);//带上android ID作为标识的补充
		getLogger().debug("CommonUtility getDeviceId:["+strDeviceId+"]");
		return strDeviceId;
	}

	private static String getImei(Context context) 
	{
		if (strImei != null) 
		{
			return strImei;
		}

		try 
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, such as a missing phone-state permission, is caught and cached as "",
			// so the lookup is not tried again. A null return leaves the cache unset, so the next
			// call queries again.
			strImei = telephonyManager.getDeviceId();
		}
		catch (Exception ex) 
		{
			getLogger().error("CommonUtility getDeviceId Exception:[" + ex.getMessage()+ "]");
			strImei = "";
		}

		return strImei;
	}

	private static String getAndroidId(Context context)
	{
		if (strAndroidID != null) 
		{
			return strAndroidID;
		}
		try 
		{
			// Starting from "" and appending makes the cached value non-null from this line on, so
			// later calls return it without another query.
			strAndroidID = "";
			strAndroidID += Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		catch (Exception ex)
		{
			getLogger().error("CommonUtility getDeviceId Exception:[" + ex.getMessage() + "]");
			strAndroidID = "";
		}
		return strAndroidID;
	}
	
	//获取LOG类对象
	private static Logger getLogger()
	{
		if (myLog == null)
		{
			myLog = Logger.getLogger(CommonUtility.class);
		}
		return myLog;
	}
}
