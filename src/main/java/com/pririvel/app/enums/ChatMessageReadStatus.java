/*
 * Maps integer read-status codes to constants.
 */
package com.pririvel.app.enums;

public enum ChatMessageReadStatus {
    已读(0),未读(1);

    private int code;

    ChatMessageReadStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the constant's declared name, so 0 gives "已读" and 1 gives "未读". Any other int gives
     * null.
     */
    public static String getDescByCode(int code){
        for (ChatMessageReadStatus e : ChatMessageReadStatus.values()){
            if(e.getCode() == code)
                return e.name();
        }
        return null;
    }

}
