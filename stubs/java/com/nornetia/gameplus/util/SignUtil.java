// Stand-in for the GamePlus SDK's util.SignUtil (the SDK is not here): the request signature, the
// upper-case MD5 hex of the text followed by "&key=" and the SDK key (Config.RANDOM_KEY).
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.config.Config;

import java.security.MessageDigest;

public class SignUtil {

    public static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + "&key=" + Config.RANDOM_KEY).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
