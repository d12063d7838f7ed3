/*
 * URL-encodes text as UTF-8, so a space becomes "+". Null gives "", and if encoding throws, the
 * input is returned unchanged.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.log.LogDebugger;

import java.net.URLEncoder;

public class EncoderUtil {
	
	public static String encode(String text){
		String result = text;
		if (text == null){
			result = "";
		} else {
			try {
				result = URLEncoder.encode(text, "UTF-8");
			} catch (Exception e) {
				LogDebugger.exception(e.getMessage());
			}
		}
		return result;
	}
	
}
