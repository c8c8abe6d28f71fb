/*
 * Maps string codes "01" and "02" to vote mode constants.
 */
package com.pririvel.app.enums;

public enum  EventVoteMode {
    单选("01"),多选("02");
    private String code;
    private EventVoteMode(String code){
        this.code=code;
    }
    public String getCode(){
        return code;
    }
    /**
     * Returns the constant, not its name, and null for unknown or null codes. A caller switching
     * on the result must handle null first, because a switch on a null enum throws.
     */
    public static EventVoteMode getEnumByCode(String code){
        for(EventVoteMode evm:EventVoteMode.values()){
            if(evm.getCode().equals(code)){
                return evm;
            }
        }
        return null;
    }
}
