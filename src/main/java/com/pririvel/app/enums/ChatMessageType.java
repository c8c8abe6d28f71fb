/*
 * Maps integer chat-type codes 1 and 2 to constants. getDescByCode compares with == because the
 * codes are primitive ints, and returns the constant name or null.
 */
package com.pririvel.app.enums;

public enum ChatMessageType {
    私聊(1),群聊(2);

    private int code;

    ChatMessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static String getDescByCode(int code){
        for (ChatMessageType e : ChatMessageType.values()){
            if(e.getCode() == code)
                return e.name();
        }
        return null;
    }

}
