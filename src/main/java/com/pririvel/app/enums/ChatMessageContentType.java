/*
 * Maps integer codes 1 to 3 to chat content-type constants.
 */
package com.pririvel.app.enums;

public enum ChatMessageContentType {
    文本(1),图片(2),录音(3);

    private int code;

    ChatMessageContentType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the constant itself rather than its name. A code outside 1 to 3, such as 0, gives
     * null, so callers must check for it.
     */
    public static ChatMessageContentType getEnumByCode(int code){
        for (ChatMessageContentType e : ChatMessageContentType.values()){
            if(e.getCode() == code)
                return e;
        }
        return null;
    }

}
