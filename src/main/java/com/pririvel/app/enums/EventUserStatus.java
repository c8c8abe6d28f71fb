/*
 * Maps two-digit string codes to per-user event status constants. Several codes, such as "05" and
 * "12", also appear in the event status enum, but the two are separate types and nothing here
 * converts between them.
 */
package com.pririvel.app.enums;

public enum EventUserStatus {
    邀请中("01"),
    已申请("02"),
    已报名("03"),
    活动已确认("04"),
    可碰头("05"),
    碰头中("06"),
    活动完成("12"),
    已解散("96"),
    已退出("97"),
    已拒绝("99");

    private String code;

    EventUserStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 根据代码得到名称
     */
    public static String getDescByCode(String code){
        // Scans in declaration order, so "97" returns "已退出" and an absent code such as "07"
        // returns null.
        for (EventUserStatus e : EventUserStatus.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }
}
