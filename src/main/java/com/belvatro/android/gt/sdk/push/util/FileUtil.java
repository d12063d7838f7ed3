/*
 * Small file helpers: write a string to a path, read a whole file back as UTF-8 text, and format a
 * byte count with a B/K/M/G unit. I/O errors are printed or logged and reported through the return
 * value, never thrown.
 */
package com.belvatro.android.gt.sdk.push.util;

import com.belvatro.android.gt.sdk.push.log.LogDebugger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;

import org.apache.http.util.EncodingUtils;

public class FileUtil {
	private static final String TAG = FileUtil.class.getName();
	/**
	 * 写文件
	 * @param fileName
	 * @param text
	 * @return
	 */
	public static boolean writerFile(String fileName,String text){
		Writer fos = null;
		boolean flag = true;
		// Null text writes nothing, leaves any existing file as it is, and still reports true.
		if(text==null){
			return flag;
		}
		try {
			File f = new File(fileName);
			// The result of mkdirs is ignored. If the directory can't be made, the failure shows
			// up as an IOException from FileWriter and the method returns false.
			if(f.getParentFile()!=null){
				f.getParentFile().mkdirs();
			}
			// Opened without append, so any existing content is replaced.
			fos = new FileWriter(f);
			fos.write(text);
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
		} finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e) {
					LogDebugger.error(TAG,"put "+e.toString());
					flag = false;
				}				
			}
		}
		return flag;
	}
	
	/**
	 * 读文件
	 * @param fileName
	 * @return
	 */
	public static String readFile(String fileName){
		
		File file = new File(fileName);
		String res = "";
		// A missing file, a read error and an empty file all give "", so callers can't tell them
		// apart.
		if(file.exists()){
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(file);
				
				int length = 0 ;
				byte [] buffer = new byte[1024];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Reads in 1024-byte chunks and holds the whole file in memory before decoding.
				while((length = fin.read(buffer))!=-1 ){
					bytes.write(buffer, 0, length);
				}
				res = EncodingUtils.getString(bytes.toByteArray(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				res = "" ;
			}finally{
				if(fin!=null){
					try {
						fin.close();
					} catch (Exception e) {
						LogDebugger.error(TAG,"get "+e.toString());
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * 文件大小
	 * @param fileSize
	 * @return
	 */
	public static String FormetFileSize(long fileSize){
		// "#.00" always shows two decimals and drops a leading zero: 512 gives "512.00B", 1536
		// gives "1.50K", 0 gives ".00B".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// The thresholds are 1024, 1024² and 1024³. Anything at or above 1024³ is shown in G.
		if (fileSize < 1024) {
			fileSizeString = df.format((double) fileSize) + "B";
		} else if (fileSize < 1048576) {
			fileSizeString = df.format((double) fileSize / 1024) + "K";
		} else if (fileSize < 1073741824) {
			fileSizeString = df.format((double) fileSize / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) fileSize / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
