/*
 * Maps the payment business code "CARD_PURCHASE" to its single constant.
 */
package com.pririvel.app.enums;

public enum PayBizTypeEnum {
    卡片购买("CARD_PURCHASE");

    private String code;

    PayBizTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The for loop has no braces, so the if is its body. Any other string, or null, runs past the
     * loop and returns null.
     */
    public static PayBizTypeEnum getEnumByCode(String code){
        for (PayBizTypeEnum pbte : PayBizTypeEnum.values())
            if(pbte.getCode().equals(code)){
                return pbte;
            }
        return null;
    }
}
