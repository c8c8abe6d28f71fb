/*
 * Maps single-letter string codes to yes/no constants. Lookups return either the constant's name
 * or the constant itself, and return null when no code matches.
 */
package com.pririvel.app.enums;

public enum BooleanEnum {
    是("Y"),否("N");
    private String code;

    BooleanEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static String getDescByCode(String code){
        for (BooleanEnum e : BooleanEnum.values()){
            // The call runs equals on the stored code, so a null argument fails every match and
            // falls through to null.
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }

    public static BooleanEnum getEnumByCode(String code){
        for (BooleanEnum be : BooleanEnum.values())
            if(be.getCode().equals(code)){
                return be;
            }
        return null;
    }
}
