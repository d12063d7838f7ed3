/*
 * Finds resource ids by name in the app's own package at run time.
 */
package com.belvatro.jf.sdk.push.util;

import android.content.Context;

/**
 * 按名称查找应用包内的资源id（找不到时为0）
 */
public class ResourceUtil {

	/**
	 * Uses the "layout" type, for inflating or setContentView.
	 */
	public static int getLayoutId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "layout", ctx.getPackageName());
	}

	/**
	 * Uses the "id" type, for findViewById.
	 */
	public static int getId(Context ctx, String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}
}
