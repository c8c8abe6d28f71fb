/*
 * Holds a key id and an RSA public key string as plain getter and setter pairs, with no checks on
 * either value.
 */
package com.pririvel.app.server.bean;

/**
* @ClassName: SystemSign 
* @Description: 用于保存与服务端通讯时所需要的秘钥信息 
*
*/
public class SystemSign {
    private String pKeyId;
    private String RSAPublicKey;

    public String getpKeyId() {
        return pKeyId;
    }

    public void setpKeyId(String pKeyId) {
        this.pKeyId = pKeyId;
    }

    public String getRSAPublicKey() {
        return RSAPublicKey;
    }

    public void setRSAPublicKey(String rSAPublicKey) {
        RSAPublicKey = rSAPublicKey;
    }
}
