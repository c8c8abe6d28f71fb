/*
 * Plain data object for one card purchase record, with a getter and setter for each field and no
 * logic.
 */
package com.pririvel.app.bean;

import java.util.Date;

public class CardPurchaseHistoryVo {

    private String cardId;

    private String cardName;

    private String cardDesc;

    private String imgId;

    /**
     * Date is mutable and the getter returns this same instance, so a caller changing it changes
     * this record.
     */
    private Date finishTime;

    /**
     * Integer rather than int, so it can be null; unboxing a null amount into an int throws
     * NullPointerException.
     */
    private Integer amount;

    private String userId;

    private String cardNum;

    private String cardType;

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardDesc() {
        return cardDesc;
    }

    public void setCardDesc(String cardDesc) {
        this.cardDesc = cardDesc;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public Date getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Date finishTime) {
        this.finishTime = finishTime;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

}
