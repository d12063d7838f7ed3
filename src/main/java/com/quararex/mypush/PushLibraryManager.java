/*
 * Application subclass that holds the display size in static fields and converts 480x800 reference
 * units to pixels; until PopUpNotification sets the fields they are 0, so every conversion then
 * returns 0.
 */
package com.quararex.mypush;

import android.app.Application;

public class PushLibraryManager extends Application
{
	private static String LOG_TAG = "NOTIFIER_MANAGER";
	public static int scale_width;		//screen width
	public static int scale_height;		//screen height
				
	public static int scaled_width(int x)
	{
		return Math.round(((float) scale_width)/480*x);
	}
	
	public static int scaled_height(int y)
	{
		return Math.round(((float) scale_height)/800*y);
	}
	
	/**
	 * Uses the smaller of the two ratios so text fits both ways: on 720x1280, 1.5 beats 1.6 and 22
	 * becomes 33.
	 */
	public static int scaled_fontsize(int x)
	{
		if (((float) scale_width)/480 <(((float) scale_height)/800))
			return Math.round(((float) scale_width)/480*x);
		else return Math.round(((float) scale_height)/800*x);
	}

}
