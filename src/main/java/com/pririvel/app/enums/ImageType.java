/*
 * Maps string codes "-1" and "-2" to image type constants. getDescByCode returns the name only for
 * those exact strings, so "1" or "-01" gives null.
 */
package com.pririvel.app.enums;

public enum ImageType {
    缩略图("-1"),大图("-2");
    private String code;

    ImageType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static String getDescByCode(String code){
        for (ImageType e : ImageType.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }

}
