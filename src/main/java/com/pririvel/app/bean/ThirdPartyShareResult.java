/*
 * Holds only the response code of a third-party share; it has no success check of its own.
 */
package com.pririvel.app.bean;

public class ThirdPartyShareResult {

    private String respCode;

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

}
