/*
 * Maps two-digit string codes "00" to "03" to pay-type constants. getDescByCode returns the
 * constant name, so "01" gives "AA", and returns null when nothing matches.
 */
package com.pririvel.app.enums;

public enum EventPayType {
    免费("00"),AA("01"),男生AA("02"),其他("03");
    private String code;

    EventPayType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static String getDescByCode(String code){
        for (EventPayType e : EventPayType.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }

}
