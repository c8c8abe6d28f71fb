/*
 * Maps integer send-status codes 0 to 2 to constants. getDescByCode scans values() in declaration
 * order and returns the first match's name, or null for any other int such as 3.
 */
package com.pririvel.app.enums;

public enum ChatMessageSendStatus {
    已发送(0),未发送(1),发送中(2);

    private int code;

    ChatMessageSendStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static String getDescByCode(int code){
        for (ChatMessageSendStatus e : ChatMessageSendStatus.values()){
            if(e.getCode() == code)
                return e.name();
        }
        return null;
    }

}
