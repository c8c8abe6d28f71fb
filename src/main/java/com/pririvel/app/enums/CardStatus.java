/*
 * Maps a card status code to its constant. There is only one constant, so getDescByCode returns
 * its name for "00" and null for any other input.
 */
package com.pririvel.app.enums;

public enum CardStatus {
    可用("00");

    private String code;

    CardStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static String getDescByCode(String code){
        for (CardStatus e : CardStatus.values()){
            if(e.getCode().equals(code))
                return e.name();
        }
        return null;
    }

}
