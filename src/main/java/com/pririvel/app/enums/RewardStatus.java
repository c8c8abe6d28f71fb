/*
 * Maps reward states to two-digit string codes, and getDescByCode turns a code back into the
 * constant's own name.
 */
package com.pririvel.app.enums;

public enum RewardStatus {

    初始("01"),
    可抽奖("02"),
    已抽奖("03"),
    无法抽奖("09");

    private String code;

    private RewardStatus(String code) {

        this.code = code;

    }

    public String getCode() {

        return code;
    }

    /**
     * Returns name(), so "03" gives "已抽奖", while an unmatched or null code gives null.
     */
    public static String getDescByCode(String code) {

        for (RewardStatus status : RewardStatus.values()) {
            if (status.getCode().equals(code)) {
                return status.name();
            }
        }

        return null;
    }

}
