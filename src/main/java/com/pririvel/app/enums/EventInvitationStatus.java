/*
 * Maps two-digit string codes to invitation status constants. The codes are strings, not numbers,
 * so "1" does not match "01".
 */
package com.pririvel.app.enums;

public enum EventInvitationStatus {

    未报名("01"),
    已报名("02"),
    已过期("98"),
    已拒绝("99");

    private String code;

    EventInvitationStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the matched constant's name, so "02" gives "已报名". Unmatched or null codes give null.
     */
    public static String getDescByCode(String code){
        for (EventInvitationStatus e : EventInvitationStatus.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }

}
