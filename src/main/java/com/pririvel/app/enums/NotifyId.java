/*
 * Maps integer codes 1 to 3 to notify kinds.
 */
package com.pririvel.app.enums;

/**
 * notify类型
 */
public enum NotifyId {
    聊天(1),活动邀请(2),好友邀请(3);

    private int code;

    NotifyId(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The blank lines do not split the loop: the if and its single return form the loop body, and
     * null is returned only after all three constants miss.
     */
    public static String getDescByCode(int code){

        for (NotifyId nt:NotifyId.values()){

            if(nt.getCode() == code)

                return nt.name();
        }
        return null;
    }
}
