/*
 * Hashing and encryption helpers: MD5 as lowercase hex, and AES in CBC mode with PKCS5 padding,
 * where the key and IV are given as UTF-8 strings.
 */
package com.zenlalio.sdk.ad.asdkBase.common.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyUtil {

    /**
     * 32 位小写 md5
     */
    public static String getMD5(String content) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Any failure, such as a missing algorithm or a null content, is logged and yields an
            // empty string instead of throwing.
            return bytesToHexString(md.digest(content.getBytes("utf-8")));
        } catch (Exception e) {
            HjAdLogUtils.w(e);
            return "";
        }
    }

    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        for (byte b : src) {
            // The & 0xff step turns a signed byte into 0..255, so -1 becomes "ff" rather than a
            // sign-extended value. %02x pads small values, so 5 becomes "05".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
        return aes(Cipher.DECRYPT_MODE, key, iv, data);
    }

    /**
     * 以 seed 的 md5 为密钥加密, 结果为 16 进制文字
     */
    public static String encryptAES(String seed, String content) throws Exception {
        // The MD5 hex is 32 characters. Its first 16 give a 16-byte UTF-8 key, which is AES-128,
        // and the same string is passed as the IV.
        String key = getMD5(seed).substring(0, 16);
        return bytesToHexString(encrypt(key, key, content.getBytes("utf-8")));
    }

    private static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 byte lengths must suit AES, meaning a 16, 24 or 32 byte key and a 16 byte IV.
        // Otherwise init throws, and the exception reaches the caller.
        cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"), new IvParameterSpec(iv.getBytes("utf-8")));
        return cipher.doFinal(data);
    }
}
