package com.belvatro.jf.sdk.push.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 安全辅助类，支持RSA、AES、DES等算法加/解密
 */
public final class SecurityHelper {
    /** 默认字符集 */
    private final static String DEFAULT_CHARSET = "UTF-8";

    /** Base64默认编码 */
    public static final int BASE64_FLAG = Base64.NO_WRAP;

    /** RSA相关常量 */
    public static final String ALGORITHM__RSA = "RSA";
    public static final String TRANSFORMATION__RSA_ECB_PKCS1Padding = "RSA/ECB/PKCS1Padding";
    public static final int KEY_SIZE__RSA = 1024;

    /** DES相关常量 */
    public static final String ALGORITHM__DES = "DES";
    public static final String TRANSFORMATION__DES = "DES";
    public static final int KEY_SIZE__DES = 56;

    /** AES相关常量 */
    public static final String ALGORITHM__AES = "AES";
    public static final String TRANSFORMATION__AES_CBC_PKCS5Padding = "AES/CBC/PKCS5Padding";
    public static final int KEY_SIZE__AES = 128;

    private SecurityHelper() {
        super();
    }

    /**
     * 加密
     * 
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param bytes 明文字节串
     * @return 密文字节串
     */
    public static byte[] encrypt(final String transformation, final Key key, final byte[] iv, final byte[] bytes) {
        byte[] result = null;

        try {
            final Cipher cipher = Cipher.getInstance(transformation);

            if (iv != null) {
                cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, key);
            }

            result = cipher.doFinal(bytes);
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }

    /**
     * 解密
     * 
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param bytes 密文字节串
     * @return 明文字节串
     */
    public static byte[] decrypt(final String transformation, final Key key, final byte[] iv, final byte[] bytes) {
        byte[] result = null;

        try {
            final Cipher cipher = Cipher.getInstance(transformation);

            if (iv != null) {
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key);
            }

            result = cipher.doFinal(bytes);
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }

    /**
     * 加密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param keyBytes 密钥字节串
     * @param iv 初始向量
     * @param bytes 明文字节串
     * @return 密文字节串
     */
    public static byte[] encrypt(final String algorithm, final String transformation, final byte[] keyBytes, final byte[] iv, final byte[] bytes) {
        byte[] result = null;

        try {
            if (ALGORITHM__RSA.equalsIgnoreCase(algorithm)) {
                final X509EncodedKeySpec x509 = new X509EncodedKeySpec(keyBytes);
                final KeyFactory factory = KeyFactory.getInstance(algorithm);
                final Key key = factory.generatePublic(x509);

                result = encrypt(transformation, key, iv, bytes);
            } else if (ALGORITHM__DES.equalsIgnoreCase(algorithm)) {
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
                final SecretKey key = keyFactory.generateSecret(keySpec);

                result = encrypt(transformation, key, iv, bytes);
            } else {
                final Key key = new SecretKeySpec(keyBytes, algorithm);

                result = encrypt(transformation, key, iv, bytes);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param keyBytes 密钥字节串
     * @param iv 初始向量
     * @param bytes 密文字节串
     * @return 明文字节串
     */
    public static byte[] decrypt(final String algorithm, final String transformation, final byte[] keyBytes, final byte[] iv, final byte[] bytes) {
        byte[] result = null;

        try {
            if (ALGORITHM__RSA.equalsIgnoreCase(algorithm)) {
                final PKCS8EncodedKeySpec pkcs8 = new PKCS8EncodedKeySpec(keyBytes);
                final KeyFactory factory = KeyFactory.getInstance(algorithm);
                final Key key = factory.generatePrivate(pkcs8);

                result = decrypt(transformation, key, iv, bytes);
            } else if (ALGORITHM__DES.equalsIgnoreCase(algorithm)) {
                final DESKeySpec keySpec = new DESKeySpec(keyBytes);
                final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
                final SecretKey key = keyFactory.generateSecret(keySpec);

                result = decrypt(transformation, key, iv, bytes);
            } else {
                final Key key = new SecretKeySpec(keyBytes, algorithm);

                result = decrypt(transformation, key, iv, bytes);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Base64加密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 明文字符串
     * @return 密文字符串
     */
    public static String encryptBase64(final String algorithm, final String transformation, final String key, final String iv, final String source) {
        return encryptBase64(algorithm, transformation, key, iv, source, DEFAULT_CHARSET);
    }

    /**
     * Base64加密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 明文字符串
     * @param encoding 编码
     * @return 密文字符串
     */
    public static String encryptBase64(final String algorithm, final String transformation, final String key, final String iv,
            final String source, final String encoding) {
        String result = null;

        try {
            if (iv != null) {
                result = Base64.encodeToString(encrypt(algorithm, transformation, Base64.decode(key, BASE64_FLAG), iv.getBytes(DEFAULT_CHARSET),
                        source.getBytes(encoding)), BASE64_FLAG);
            } else {
                result = Base64.encodeToString(
                        encrypt(algorithm, transformation, Base64.decode(key, BASE64_FLAG), null, source.getBytes(encoding)), BASE64_FLAG);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Base64解密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 密文字符串
     * @return 明文字符串
     */
    public static String decryptBase64(final String algorithm, final String transformation, final String key, final String iv, final String source) {
        return decryptBase64(algorithm, transformation, key, iv, source, DEFAULT_CHARSET);
    }

    /**
     * Base64解密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 密文字符串
     * @param encoding 编码
     * @return 明文字符串
     */
    public static String decryptBase64(final String algorithm, final String transformation, final String key, final String iv, final String source,
            final String encoding) {
        String result = null;

        try {
            if (iv != null) {
                result = new String(
                        decrypt(algorithm, transformation, Base64.decode(key, BASE64_FLAG), iv.getBytes(DEFAULT_CHARSET), Base64.decode(source, BASE64_FLAG)),
                        encoding);
            } else {
                result = new String(
                        decrypt(algorithm, transformation, Base64.decode(key, BASE64_FLAG), null, Base64.decode(source, BASE64_FLAG)),
                        encoding);
            }
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }

    /**
     * Hex加密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 明文字符串
     * @return 密文字符串
     */
    public static String encryptHex(final String algorithm, final String transformation, final String key, final String iv, final String source) {
        return encryptHex(algorithm, transformation, key, iv, source, DEFAULT_CHARSET);
    }

    /**
     * Hex加密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 明文字符串
     * @param encoding 编码
     * @return 密文字符串
     */
    public static String encryptHex(final String algorithm, final String transformation, final String key, final String iv, final String source,
            final String encoding) {
        String result = null;

        try {
            if (iv != null) {
                result = ByteHelper.toHexString(
                        encrypt(algorithm, transformation, ByteHelper.toBytes(key), iv.getBytes(DEFAULT_CHARSET), source.getBytes(encoding)));
            } else {
                result = ByteHelper.toHexString(encrypt(algorithm, transformation, ByteHelper.toBytes(key), null, source.getBytes(encoding)));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Hex解密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 密文字符串
     * @return 明文字符串
     */
    public static String decryptHex(final String algorithm, final String transformation, final String key, final String iv, final String source) {
        return decryptHex(algorithm, transformation, key, iv, source, DEFAULT_CHARSET);
    }

    /**
     * Hex解密
     * 
     * @param algorithm 算法
     * @param transformation 转化方式
     * @param key 密钥
     * @param iv 初始向量
     * @param source 密文字符串
     * @param encoding 编码
     * @return 明文字符串
     */
    public static String decryptHex(final String algorithm, final String transformation, final String key, final String iv, final String source,
            final String encoding) {
        String result = null;

        try {
            if (iv != null) {
                result = new String(
                        decrypt(algorithm, transformation, ByteHelper.toBytes(key), iv.getBytes(DEFAULT_CHARSET), ByteHelper.toBytes(source)),
                        encoding);
            } else {
                result = new String(
                        decrypt(algorithm, transformation, ByteHelper.toBytes(key), null, ByteHelper.toBytes(source)),
                        encoding);
            }
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }

    /**
     * RSA Base64加密
     * 
     * @param key 密钥
     * @param source 明文字符串
     * @return 密文字符串
     */
    public static String encryptRsaBase64(final String key, final String source) {
        return encryptBase64(ALGORITHM__RSA, TRANSFORMATION__RSA_ECB_PKCS1Padding, key, null, source, DEFAULT_CHARSET);
    }

    /**
     * RSA Base64解密
     * 
     * @param key 密钥
     * @param source 密文字符串
     * @return 明文字符串
     */
    public static String decryptRsaBase64(final String key, final String source) {
        return decryptBase64(ALGORITHM__RSA, TRANSFORMATION__RSA_ECB_PKCS1Padding, key, null, source, DEFAULT_CHARSET);
    }

    /**
     * AES Base64加密
     * 
     * @param key 密钥
     * @param iv 初始向量
     * @param source 明文字符串
     * @return 密文字符串
     */
    public static String encryptAesBase64(final String key, final String iv, final String source) {
        return encryptBase64(ALGORITHM__AES, TRANSFORMATION__AES_CBC_PKCS5Padding, key, iv, source, DEFAULT_CHARSET);
    }

    /**
     * AES Base64解密
     * 
     * @param key 密钥
     * @param iv 初始向量
     * @param source 密文字符串
     * @return 明文字符串
     */
    public static String decryptAesBase64(final String key, final String iv, final String source) {
        return decryptBase64(ALGORITHM__AES, TRANSFORMATION__AES_CBC_PKCS5Padding, key, iv, source, DEFAULT_CHARSET);
    }

    /**
     * 生成密钥对
     * 
     * @param algorithm 算法
     * @param keySize 密钥长度
     * @return 密钥对
     */
    public static KeyPair generateKeyPair(final String algorithm, final int keySize) {
        KeyPair result = null;

        try {
            final KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(algorithm);
            final SecureRandom random = new SecureRandom();

            keyPairGen.initialize(keySize, random);
            result = keyPairGen.generateKeyPair();
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }

    /**
     * 生成RSA公钥
     * 
     * @param keyPair 密钥对
     * @return RSA公钥
     */
    public static RSAPublicKey generateRSAPublicKey(final KeyPair keyPair) {
        return (RSAPublicKey) keyPair.getPublic();
    }

    /**
     * 生成RSA私钥
     * 
     * @param keyPair 密钥对
     * @return RSA私钥
     */
    public static RSAPrivateKey generateRSAPrivateKey(final KeyPair keyPair) {
        return (RSAPrivateKey) keyPair.getPrivate();
    }

    /**
     * 生成RSA公钥
     * 
     * @param modulus public modulus(公模)值
     * @param publicExponent public exponent(公共指数)值
     * @return RSA公钥
     */
    public static RSAPublicKey generateRSAPublicKey(final byte[] modulus, final byte[] publicExponent) {
        RSAPublicKey result = null;

        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM__RSA);
            final RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(modulus), new BigInteger(publicExponent));

            result = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }

    /**
     * 生成RSA私钥
     * 
     * @param modulus public modulus(公模)值
     * @param privateExponent private exponent(私有指数)值
     * @return RSA私钥
     */
    public static RSAPrivateKey generateRSAPrivateKey(final byte[] modulus, final byte[] privateExponent) {
        RSAPrivateKey result = null;

        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM__RSA);
            final RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(new BigInteger(modulus), new BigInteger(privateExponent));

            result = (RSAPrivateKey) keyFactory.generatePrivate(privateKeySpec);
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }

    /**
     * 生成密钥
     * 
     * @param algorithm 算法
     * @param keySize 密钥长度
     * @return 密钥
     */
    public static SecretKey generateSecretKey(final String algorithm, final int keySize) {
        SecretKey result = null;

        try {
            final KeyGenerator keyGen = KeyGenerator.getInstance(algorithm);
            final SecureRandom random = new SecureRandom();

            keyGen.init(keySize, random);
            result = keyGen.generateKey();
        } catch (final Exception e) {
            e.printStackTrace();

            try {
                return null;
            } finally {
                result = null;
            }
        }

        return result;
    }
}
