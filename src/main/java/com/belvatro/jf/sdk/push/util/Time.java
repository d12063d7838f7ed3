/*
 * Formats a Date as fourteen digits in the default time zone.
 */
package com.belvatro.jf.sdk.push.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Time {

	/**
	 * 24小时制时间，只有数字：yyyyMMddHHmmss
	 */
	public static String dateToStrDateTime24(Date date) {
		// A new formatter per call, so concurrent callers share none.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
	}
}
