/*
 * Holds one card's display and ownership data as a mutable bean. Every field has a plain getter
 * and setter that store or return the value as given, with no checks, defaults or derived values.
 * It implements Serializable, and every field is a String, Integer or Date, so instances can go
 * through Java serialization unchanged.
 */
package com.pririvel.app.bean;

import java.io.Serializable;
import java.util.Date;

public class CardInfoVo implements Serializable {

    private String cardId;

    /**
     * This flag and the others below (isOwn, isDisplayEventDesc, isDisplayHeadIcon, isSelected)
     * are Strings, not booleans, so the bean accepts any text, including null. This class never
     * interprets them.
     */
    private String isFree;
    
    /**
     * Boxed, so an absent price stays null. Unboxing a null into an int, for example in
     * arithmetic, throws NullPointerException.
     */
    private Integer price;

    private String isOwn;

    private String cardName;

    private String cardDesc;

    private String cardImgId;

    private String status;

    /**
     * Date is mutable, and neither getObtainDate nor setObtainDate copies it, so the bean and its
     * caller share one instance. The same holds for useDate.
     */
    private Date obtainDate;

    private String cardNum;

    /**
     * The colour fields are opaque Strings, and no format is checked or parsed here.
     */
    private String bgColor;

    private String fontColor;

    private String introBgColor;

    private String introFontColor;

    private String isDisplayEventDesc;

    private String isDisplayHeadIcon;

    private String isSelected;

    private Date useDate;

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public Date getUseDate() {
        return useDate;
    }

    public void setUseDate(Date useDate) {
        this.useDate = useDate;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getIsFree() {
        return isFree;
    }

    public void setIsFree(String isFree) {
        this.isFree = isFree;
    }

    public String getIsOwn() {
        return isOwn;
    }

    public void setIsOwn(String isOwn) {
        this.isOwn = isOwn;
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

    public String getCardImgId() {
        return cardImgId;
    }

    public void setCardImgId(String cardImgId) {
        this.cardImgId = cardImgId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getObtainDate() {
        return obtainDate;
    }

    public void setObtainDate(Date obtainDate) {
        this.obtainDate = obtainDate;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getIntroFontColor() {
        return introFontColor;
    }

    public void setIntroFontColor(String introFontColor) {
        this.introFontColor = introFontColor;
    }

    public String getIntroBgColor() {
        return introBgColor;
    }

    public void setIntroBgColor(String introBgColor) {
        this.introBgColor = introBgColor;
    }

    public String getIsDisplayEventDesc() {
        return isDisplayEventDesc;
    }

    public void setIsDisplayEventDesc(String isDisplayEventDesc) {
        this.isDisplayEventDesc = isDisplayEventDesc;
    }

    public String getIsDisplayHeadIcon() {
        return isDisplayHeadIcon;
    }

    public void setIsDisplayHeadIcon(String isDisplayHeadIcon) {
        this.isDisplayHeadIcon = isDisplayHeadIcon;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

}
