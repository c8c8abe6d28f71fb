/*
 * Maps payment channel codes "alipay" and "wx" to constants.
 */
package com.pririvel.app.enums;

public enum PayTypeEnum {
    支付宝("alipay"),微信("wx");

    private String code;

    PayTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the constant itself. Matching is exact, so "WX" or "Alipay" gives null and the
     * caller must handle that.
     */
    public static PayTypeEnum getEnumByCode(String code){
        for (PayTypeEnum pte : PayTypeEnum.values())
            if(pte.getCode().equals(code)){
                return pte;
            }
        return null;
    }
}
