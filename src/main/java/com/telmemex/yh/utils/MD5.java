/*
 * Returns the lowercase hexadecimal MD5 digest of a string's UTF-8 bytes, always 32 characters;
 * null or empty input, or any failure, returns the input unchanged.
 */
package com.telmemex.yh.utils;

import java.security.MessageDigest;

/**
 * @Package: com.telmemex.yh.utils
 * @ClassName: MD5
 * @Description: MD5 摘要，返回小写十六进制字符串
 */
public class MD5 {
    public static String Md5(String s) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        if (s == null || s.equals("")) return s;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            byte[] bytes = mdInst.digest(s.getBytes("UTF8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Each byte is masked to 0 to 255 and split into two hex digits: 0xAB gives 171,
                // so 10 and 11, giving "ab".
                sb.append(hexDigits[(bytes[i] & 0xFF) / 16]);
                sb.append(hexDigits[(bytes[i] & 0xFF) % 16]);
            }
            s = sb.toString();
        } catch (Exception ignored) {
        }

        return s;
    }
}
