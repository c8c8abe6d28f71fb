/*
 * Maps the single code "1000" to its event type constant. getDescByCode returns that constant's
 * name for "1000" and null for every other input.
 */
package com.pririvel.app.enums;

public enum EventType {
    通用类型("1000");

    private String code;

    EventType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static String getDescByCode(String code){
        for (EventType e : EventType.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }

}
