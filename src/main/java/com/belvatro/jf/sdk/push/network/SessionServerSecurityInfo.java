/*
 * Holds handshake keys in static fields shared across the process. A built-in public key and
 * version apply until saveRsaKey stores others in the "r" preferences. initTempAes creates a
 * temporary AES key, decryptAndSaveServerKey uses it to recover the server key, and decode then
 * uses the server key on content, so the calls must come in that order.
 */
package com.belvatro.jf.sdk.push.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belvatro.jf.sdk.push.util.SecurityHelper;

import java.util.UUID;

public class SessionServerSecurityInfo {
	public static final String TAG = SessionServerSecurityInfo.class.getSimpleName();

	/**
	 * Replaced by initTempAes; decryptAndSaveServerKey uses whatever value is current when it
	 * runs.
	 */
	private static String mAesKey = "1234512345123451";
	private static String mServerKey;
	private static String mDefaultRsaKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD3py3+sbM+0w5/ftw41cnnHSJPDxp/BevtHO3mH309MDvGZHxkM2NcvN/nvL0wD04vDEG2LmC8tFticbissdTTLzOXWIZY36AvttfT0DuyTHbvJpPQ2DoipETHIVBFPophDl0IXAV9si6zCo/CRxC2LnqOErhCvxpjhp7dSRYbHwIDAQAB";

	private static String mDefaultRsaVer = "1.0.1";

	public static void saveRsaKey(Context ctx, String key, String version) {
		SharedPreferences sp = ctx.getSharedPreferences("r", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("_k", key);
		ed.putString("_v", version);
		// commit() writes synchronously, so later getRsaKey calls see the new pair.
		ed.commit();
	}

	public static String getRsaKey(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("r", Context.MODE_PRIVATE);
		// The built-in key is returned until a key has been saved.
		return sp.getString("_k", mDefaultRsaKey);
	}

	public static String getRsaVer(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("r", Context.MODE_PRIVATE);
		return sp.getString("_v", mDefaultRsaVer);
	}

	/**
	 * A UUID string is 36 characters; removing its 4 hyphens leaves 32 hex characters, and the
	 * first 16 give a 16-byte AES key. Each call replaces the key, so data encrypted for an
	 * earlier key no longer decrypts.
	 */
	public static String initTempAes(Context ctx) {
		String tmpKey = UUID.randomUUID().toString();
		tmpKey = tmpKey.replaceAll("-", "");
		tmpKey = tmpKey.substring(0, 16);
		mAesKey = tmpKey;
		return mAesKey;
	}

	public static String getServerKey() {
		return mServerKey;
	}

	/**
	 * Decrypts with AES/CBC using the temporary key and an IV of sixteen ASCII '0' bytes. The
	 * result must be longer than 16 characters, and only its first 16 are kept. On any failure the
	 * server key is cleared, so decode returns null.
	 */
	public static boolean decryptAndSaveServerKey(Context ctx, byte[] encryptedServerKey) {
		boolean succ = false;
		String serverKey = null;
		try {
			byte[] decrypted = SecurityHelper.decrypt("AES", "AES/CBC/PKCS5Padding", mAesKey.getBytes("utf-8"), "0000000000000000".getBytes("utf-8"), encryptedServerKey);
			serverKey = new String(decrypted, "utf-8");
		} catch (Exception e) {
			Log.e(TAG, "Parse Server Key Error");
		}
		if (serverKey != null && serverKey.length() > 16) {
			mServerKey = serverKey.substring(0, 16);
			succ = true;
			Log.v(TAG, "Decrypt Server Key Succ (substring 2 16 Byte)");
		} else {
			succ = false;
			mServerKey = null;
			Log.e(TAG, "Decrypt Server Key error");
		}
		return succ;
	}

	/**
	 * Returns null while no server key is set; otherwise it uses the same cipher and IV as the
	 * server-key step, with the server key's bytes as the key.
	 */
	public static byte[] decode(byte[] content) {
		if (TextUtils.isEmpty(mServerKey)) {
			return null;
		} else {
			return SecurityHelper.decrypt("AES", "AES/CBC/PKCS5Padding", mServerKey.getBytes(), "0000000000000000".getBytes(), content);
		}
	}
}
