/*
 * Maps string codes "01", "02" and "99" to friend request status constants.
 */
package com.pririvel.app.enums;

public enum FriendRequestStatus {

    未处理("01"),已处理("02"),作废("99");

    private String code;

    FriendRequestStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the constant's name, so "99" gives "作废". Any other code, including null, gives null.
     */
    public static String getDescByCode(String code){
        for (FriendRequestStatus frs : FriendRequestStatus.values()){
            if(frs.getCode().equals(code))
                return frs.name();
        }
        return null;
    }
}
