/*
 * String helpers for the push code: two kinds of emptiness check, and a literal split that keeps
 * empty pieces.
 */
package com.belvatro.jf.sdk.push.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * null、空白字符串或"null"（JSON里的空值）都视为空
	 */
	public static boolean isNull(String str) {
		// A string of spaces around "null", such as " null ", also counts as empty.
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/**
	 * null或""视为空
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 按分隔符（原样匹配，不是正则）拆分字符串，保留空段
	 */
	public static String[] splitString(String str, String sep) {
		if (str == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		int start = 0;
		int index;
		// Trace for "a,,b" with ",": matches at 1 and 2 add "a" and "".
		while ((index = str.indexOf(sep, start)) >= 0) {
			list.add(str.substring(start, index));
			start = index + sep.length();
		}
		// Always adds the remainder, so "a," yields "a" and a last empty piece.
		list.add(str.substring(start));
		return list.toArray(new String[list.size()]);
	}
}
