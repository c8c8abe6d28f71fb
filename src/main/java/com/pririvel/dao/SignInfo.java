/*
 * Holds a key id and a public key as Strings, together with a Long id; the fields change only
 * through the constructor and setters.
 */
package com.pririvel.dao;

/**
 * 加密方式
 */
public class SignInfo {

    private Long id;
    /**
     * 私钥id
     */
    private String pKeyId;
    /**
     * 公钥
     */
    private String RSAPublicKey;

    public SignInfo() {
    }

    public SignInfo(Long id) {
        this.id = id;
    }

    public SignInfo(Long id, String pKeyId, String RSAPublicKey) {
        this.id = id;
        this.pKeyId = pKeyId;
        this.RSAPublicKey = RSAPublicKey;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Bean-style naming capitalises the first letter, so pKeyId is read and written through
     * getPKeyId and setPKeyId.
     */
    public String getPKeyId() {
        return pKeyId;
    }

    public void setPKeyId(String pKeyId) {
        this.pKeyId = pKeyId;
    }

    public String getRSAPublicKey() {
        return RSAPublicKey;
    }

    public void setRSAPublicKey(String RSAPublicKey) {
        this.RSAPublicKey = RSAPublicKey;
    }

}
