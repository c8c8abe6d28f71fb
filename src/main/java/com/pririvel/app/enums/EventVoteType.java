/*
 * Maps string codes "01" and "02" to vote type constants. getDescByCode returns the constant's
 * declared name, or null if the code matches neither.
 */
package com.pririvel.app.enums;

public enum EventVoteType {
    活动时间("01"),活动地点("02");
    private String code;

    EventVoteType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static String getDescByCode(String code){
        for (EventVoteType e : EventVoteType.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }
}
