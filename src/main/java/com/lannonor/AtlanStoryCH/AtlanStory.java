/*
 * Launcher activity with no layout of its own. It registers itself with SndaManager and
 * immediately starts VideoActivity to play the intro. The static native methods must have their
 * implementations linked from the engine's library before any of them is called; otherwise the
 * call throws UnsatisfiedLinkError.
 */
package com.lannonor.AtlanStoryCH;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lannonor.AtlanStoryCH.Snda.SndaManager;

/**
 * Launcher activity. The game's native engine runs behind it: SndaManager reports each result
 * to the engine through these static native callbacks.
 */
public class AtlanStory extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Runs on every creation, so a recreated activity replaces the earlier one held by
		// SndaManager.
		SndaManager.Snda_SetActivity(this);

		// The intro is named under the "path" extra and is started again on each onCreate.
		Intent intent = new Intent(this, VideoActivity.class);
		intent.putExtra("path", "atlan_intro");
		startActivity(intent);
	}

	/**
	 * Result callbacks pass a code and a message; login adds ticket and userId, and the
	 * configuration and extend-exit calls add a JSON string.
	 */
	public static native void nativeRecvSndaInitialize(int code, String message);
	public static native void nativeRecvSndaLogin(int code, String message, String ticket, String userId);
	public static native void nativeRecvSndaLogout(int code, String message);
	public static native void nativeRecvSndaPay(int code, String message);
	public static native void nativeRecvSndaGetTicket(int code, String message, String ticket);
	public static native void nativeRecvSndaGetProductConfiguration(int code, String message, String json);
	public static native void nativeRecvSndaGetAreaConfiguration(int code, String message, String json);
	public static native void nativeRecvSndaDoExtendExit(int code, String message, String json);
	/**
	 * These four pass a single int.
	 */
	public static native void nativeRecvSndaCheckNetworkStatus(int result);
	public static native void nativeRecvSndaCheckUpdateSDK(int result);
	public static native void nativeRecvSndaUpdateResult(int result);
	public static native void nativeRecvSndaUpdateProcess(int progress);
}
