// Stand-in for the GamePlus SDK's StringUtils (com.nornetia.gameplus.util).
package com.nornetia.gameplus.util;

public class StringUtils {

	/** null, "" or only white space. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
