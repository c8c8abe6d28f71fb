/*
 * Holds one card record: id, name, description, image id, status, obtain date, price, free and
 * owned flags, and card number. It also has four colour values and two display flags. Apart from
 * obtainDate (a Date) and price (an Integer), every field is a string with a plain getter and
 * setter.
 */
package com.pririvel.app.server.bean;

import java.util.Date;

public class UserCardResult {
	private String id;
	private String cardName;
	private String cardDesc;
	private String imgId;
	private String status;
	private Date obtainDate;
	/**
	 * price is a boxed Integer and may be null; unboxing a null price into an int throws
	 * NullPointerException.
	 */
	private Integer price;
	/**
	 * isFree, isOwn, isDisplayEventDesc and isDisplayHeadIcon are strings, not booleans, so every
	 * check on them is a text comparison.
	 */
	private String isFree;
	private String isOwn;
	private String cardNum;
	/**
	 * All four colour fields are plain strings; any parsing into colour values happens outside
	 * this class.
	 */
	private String fontColor;
	private String bgColor;
	private String introBgColor;
	private String introFontColor;
	private String isDisplayEventDesc;
	private String isDisplayHeadIcon;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public Integer getPrice() {
		return price;
	}
	public void setPrice(Integer price) {
		this.price = price;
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
	public String getCardNum() {
		return cardNum;
	}
	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	public String getBgColor() {
		return bgColor;
	}
	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
	public String getIntroBgColor() {
		return introBgColor;
	}
	public void setIntroBgColor(String introBgColor) {
		this.introBgColor = introBgColor;
	}
	public String getIntroFontColor() {
		return introFontColor;
	}
	public void setIntroFontColor(String introFontColor) {
		this.introFontColor = introFontColor;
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
	
}
