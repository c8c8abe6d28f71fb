/*
 * Maps relationship kinds to string codes, and getDescByCode turns a stored code back into the
 * constant's name.
 */
package com.pririvel.app.enums;

public enum UserFriendType {

    密友("01"),
    好友("02"),
    其他("10"),
    黑名单("90");

    private String code;

    private UserFriendType(String code) {

        this.code = code;
    }

    public String getCode() {

        return code;
    }

    /**
     * Codes are compared as exact strings, so "90" gives "黑名单", but "9" or an unknown code gives
     * null.
     */
    public static String getDescByCode(String code) {

        for (UserFriendType status : UserFriendType.values()) {
            if (status.getCode().equals(code)) {
                return status.name();
            }
        }

        return null;
    }

}
