/*
 * Maps a string code to its deep-link host constant.
 */
package com.pririvel.app.enums;

public enum DeepLinkHost {
    活动详情("eventDetail");

    private String code;

    DeepLinkHost(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Uses an exact, case-sensitive String.equals match, so "EventDetail" does not match
     * "eventDetail" and gives null, as does a null argument.
     */
    public static DeepLinkHost getEnumByCode(String code){
        for (DeepLinkHost ih : DeepLinkHost.values()){
            if(ih.getCode().equals(code))
                return ih;
        }
        return null;
    }

}
