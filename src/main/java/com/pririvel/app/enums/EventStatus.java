/*
 * Maps string status codes to event status constants. The codes are not consecutive, so lookups go
 * by exact string and never by ordinal position.
 */
package com.pririvel.app.enums;

public enum EventStatus {
    待确认("01"),
    已确认("04"),
    可碰头("05"),
    碰头中("06"),
    活动完成("12"),
    已解散("96"),
    已过期("98");

    private String code;

    EventStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Scans the seven constants in order. For example, "05" returns "可碰头", while "02" returns
     * null.
     */
    public static String getDescByCode(String code){
        for (EventStatus e : EventStatus.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }

}
