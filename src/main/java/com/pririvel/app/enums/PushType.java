/*
 * Maps uppercase string codes to push message type constants. Many codes share prefixes such as
 * "EVENT_", but each is a distinct full string and only exact matches count.
 */
package com.pririvel.app.enums;

public enum PushType {
    活动邀请("EVENT_INVITE"),
    好友申请("FRIEND_INVITE"),
    活动解散("EVENT_DISMISS"),
    活动报名刷新("EVENT_JOIN_REFRESH"),
    活动确认刷新("EVENT_CONFIRM_REFRESH"),
    活动退出刷新("EVENT_QUIT_REFRESH"),
    活动踢人刷新("EVENT_KICK_REFRESH"),
    活动可碰头("EVENT_PENGAVAIL"),
    活动碰头刷新("EVENT_PENG_REFRESH"),
    客服通知("CUSTOM_MSG_NOTIFY");

    private String code;

    PushType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the constant name, so "EVENT_KICK_REFRESH" gives "活动踢人刷新". There is no prefix or
     * partial matching, so "EVENT" alone returns null.
     */
    public static String getDescByCode(String code){
        for (PushType e : PushType.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }
}
