package com.pririvel.app.bean;

import com.pririvel.app.enums.ResponseCode;

/**
 * Result of a third-party login: a response code and message plus the user id, token, name, icon
 * and wxOpenId. isSuccess compares respCode with ResponseCode.SUCCESS, and getRespMsg falls back
 * to the description ResponseCode gives for respCode when no message was set.
 */
public class ThirdPartyAuthResult {

    private String respCode;

    private String respMsg;

    private String userId;

    private String token;

    private String username;

    private String userIcon;

    private String wxOpenId;

    public boolean isSuccess() {
        // respCode is the argument of equals, not its receiver, so a null respCode gives false
        // here.
        return ResponseCode.SUCCESS.getCode().equals(respCode);
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespMsg() {
        // 未设置时取响应码的描述
        if (respMsg == null && ResponseCode.getEnumByCode(respCode) != null) {
            return ResponseCode.getEnumByCode(respCode).getDesc();
        }
        // Reached when respMsg is set, or when it is null and the code is unknown or null, in
        // which case the result is null.
        return respMsg;
    }

    public void setRespMsg(String respMsg) {
        this.respMsg = respMsg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getWxOpenId() {
        return wxOpenId;
    }

    public void setWxOpenId(String wxOpenId) {
        this.wxOpenId = wxOpenId;
    }

}
