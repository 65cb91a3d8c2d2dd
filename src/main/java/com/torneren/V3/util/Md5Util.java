/*
 * Computes MD5 digests of strings as hex text in two variants. md5 hashes the UTF-8 bytes and
 * returns uppercase hex, or an empty string when MD5 is unavailable. digestOrHash hashes the
 * platform-default bytes and returns lowercase hex, falling back to the decimal String.hashCode,
 * so the two can differ for the same input.
 */
package com.torneren.V3.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String content) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }
        StringBuffer hexString = new StringBuffer("");
        if (digest != null) {
            try {
                digest.update(content.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
            byte[] byteArray = digest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                int value = byteArray[i];
                // Java bytes are signed; adding 256 maps -1 to 255, so toHexString gives two
                // digits instead of "ffffffff".
                if (value < 0) {
                    value += 256;
                }
                // Values below 16 get a leading zero so each byte takes two characters and the
                // result is 32 long.
                if (value < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(value));
            }
        }
        return hexString.toString().toUpperCase();
    }

    /**
     * 对字符串进行摘要或哈希运算。先使用MessageDigest类，如果失败，则使用String类的hashCode方法。
     *
     * @param str 要运算的字符串
     * @return 运算后的摘要或hash值
     */
    public static String digestOrHash(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(str.hashCode());
        }
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // b & 0xff does the unsigned conversion here; 10 gives "a", which is padded to "0a".
            String tmp = Integer.toHexString(b[i] & 0xff);
            if (tmp.length() == 1) {
                sb.append('0');
            }
            sb.append(tmp);
        }
        return sb.toString();
    }
}
