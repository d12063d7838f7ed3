// Stand-in for the GamePlus SDK's util.IMEIUtil (the SDK is not here): the device id (IMEI, else the
// Android id) and the SIM serial, "" when the device gives none or the permission is missing.
package com.nornetia.gameplus.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class IMEIUtil {

    public static String getDeviceIdAndroidId(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no READ_PHONE_STATE: fall back to the Android id
        }
        if (id == null || id.length() == 0) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static String getSimId(Context context) {
        String sim = null;
        try {
            sim = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        } catch (Exception e) {
            // no READ_PHONE_STATE
        }
        return sim == null ? "" : sim;
    }
}
