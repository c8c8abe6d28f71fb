/*
 * Maps hyphenated lowercase string codes to file area constants. Only a constant-returning lookup
 * exists here; there is no name lookup.
 */
package com.pririvel.app.enums;

public enum FileAreaEnum {
    系统头像("pririvel-sys-icon"),
    用户头像("pririvel-user-icon"),
    用户中心背景("pririvel-user-bg"),
    聊天("pririvel-chat"),
    活动介绍("pririvel-event"),
    录音("pririvel-voice"),
    卡片("pririvel-card"),
    视频("pririvel-video");

    private String code;

    FileAreaEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The for loop has no braces, so the if is its only body. The return null runs only after
     * every constant has failed to match; for example, "pririvel-voice" returns 录音.
     */
    public static FileAreaEnum getEnumByCode(String code){
        for (FileAreaEnum fe : FileAreaEnum.values())
            if(fe.getCode().equals(code)){
                return fe;
            }
        return null;
    }
}
