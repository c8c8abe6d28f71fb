/*
 * Maps the two gender values to the codes "1" and "2", and getDescByCode returns the matching
 * constant's name.
 */
package com.pririvel.app.enums;

public enum UserGender {

    男("1"),
    女("2");

    private String code;

    private UserGender(String code) {

        this.code = code;

    }

    public String getCode() {

        return code;
    }

    /**
     * "1" gives "男" and "2" gives "女"; any other input, including null, gives null.
     */
    public static String getDescByCode(String code) {

        for (UserGender status : UserGender.values()) {
            if (status.getCode().equals(code)) {
                return status.name();
            }
        }

        return null;
    }

}
