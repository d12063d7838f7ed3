package com.nornetia.gameplus.util;

import com.nornetia.gameplus.log.LogDebugger;

import java.net.URLEncoder;

public class EncoderUtil {
	
	/**
	 * null gives "". If encoding fails, the input comes back unchanged.
	 */
	public static String encode(String chinese){
		String temp = chinese;
		if (chinese == null){
			temp = "";
		} else {
			try {
				temp = URLEncoder.encode(chinese, "UTF-8");
			} catch (Exception e) {
				LogDebugger.exception(e.getMessage());
			}
		}
		return temp;
	}
	
}
