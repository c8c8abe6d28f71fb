/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 bytes and returns the
 * ciphertext as single-line Base64. Every failure propagates to the caller as an exception.
 */
package com.pririvel.app.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密: 用服务端签到(/system/sign)下发的公钥加密请求字段
 */
public class RSAHelper {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * @param plain 明文(UTF-8)
     * @param publicKey Base64编码的X.509公钥
     * @return Base64编码的密文
     */
    public static String encrypt(String plain, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding caps the plaintext at the key size in bytes minus 11, for example 117
        // bytes for a 1024-bit key. Longer input makes doFinal throw.
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
        // NO_WRAP keeps the output free of line breaks.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
