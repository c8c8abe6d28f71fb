/*
 * Hashes a string's UTF-8 bytes with MD5 or SHA-1 and renders the digest as lowercase hex: 32
 * characters for MD5, 40 for SHA-1.
 */
package com.pririvel.app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具: MD5/SHA-1, 输出小写16进制, 用于计算请求的macVerify
 */
public class SignatureHelper {
    public static String encryptMD5(String str) {
        return digest("MD5", str);
    }

    public static String encryptSHA1(String str) {
        return digest("SHA-1", str);
    }

    private static String digest(String algorithm, String str) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0..255 stops negative bytes from widening to ffffff..., and %02x pads
                // each byte to two digits. For example, -1 gives "ff" and 10 gives "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
