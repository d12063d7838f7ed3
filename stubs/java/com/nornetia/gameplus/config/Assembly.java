// Stand-in for the GamePlus SDK's Assembly (com.nornetia.gameplus.config): the SDK's run-time switches.
package com.nornetia.gameplus.config;

public class Assembly {
	/** Follows GamePlus.setLogEnabled. */
	public static boolean showDebugLog = false;
	/** The gapp_enable setting of the app configuration. */
	public static int showGAPPEnable = 1;
	/** True where the Unity player is in the app. */
	public static boolean supportUnity3D = hasClass("com.unity3d.player.UnityPlayer");

	private static boolean hasClass(String name) {
		try {
			Class.forName(name);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
