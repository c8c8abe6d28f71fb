/*
 * Maps uppercase string codes to notification type constants.
 */
package com.pririvel.app.enums;

public enum NotifyType {

    活动邀请("EVENT_INVITE"),
    好友申请("FRIEND_INVITE"),
    版本更新("UPGRADE"),
    客服消息("CUSTOMER_SERVICE_MSG");

    private String code;

    private NotifyType(String code){
        this.code = code;
    }

    public String getCode(){
        return code;
    }

    /**
     * Matching is case-sensitive, so "upgrade" returns null while "UPGRADE" returns "版本更新". This
     * method returns only the name, never the constant.
     */
    public static String getDescByCode(String code){

        for (NotifyType nt:NotifyType.values()){

            if(nt.getCode().equals(code))

                return nt.name();
        }
        return null;

    }
}
