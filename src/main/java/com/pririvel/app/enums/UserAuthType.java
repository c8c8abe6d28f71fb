/*
 * Maps each sign-in method to a two-letter code, and getDescByCode returns the name of the
 * constant that has that code.
 */
package com.pririvel.app.enums;

public enum UserAuthType {

    手机授权("MO"),
    微信授权("WX"),
    邮箱授权("EM"),
    QQ授权("QQ"),
    GOOGLE("GG"),
    FACEBOOK授权("FB"),
    TWITTER("TW");

    private String code;

    private UserAuthType(String code) {

        this.code = code;

    }

    public String getCode() {

        return code;
    }

    /**
     * Matching is exact and case-sensitive, so "WX" gives "微信授权", while "wx" or null gives null.
     */
    public static String getDescByCode(String code) {

        for (UserAuthType auth : UserAuthType.values()) {
            if (auth.getCode().equals(code)) {
                return auth.name();
            }
        }

        return null;
    }

}
