package com.pririvel.app.util;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class RSAHelperTest
{
    @Test
    public void fieldEncryptedWithServerKeyDecryptsWithPrivateKey() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keyPair = generator.generateKeyPair();
        // 服务端下发的公钥: X.509 DER的Base64
        String publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());

        String encrypted = RSAHelper.encrypt("密码pwd 123", publicKey);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
        assertEquals("密码pwd 123", new String(plain, "UTF-8"));
    }

    @Test(expected = Exception.class)
    public void invalidKeyThrows() throws Exception
    {
        RSAHelper.encrypt("pwd", "bm90IGEga2V5");
    }
}
