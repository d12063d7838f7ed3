// Stand-in for the GamePlus SDK's util.DESUtil (the SDK is not here): real 3DES (DESede/ECB/PKCS5),
// the key's first 24 UTF-8 bytes, the cipher text in Base64.
package com.nornetia.gameplus.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class DESUtil {

    public static String des3encrypt(String plainText, String key) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(spec));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
