/*
 * Holds one used card: id, name, description, image id and the Date it was used, each with a plain
 * getter and setter.
 */
package com.pririvel.app.server.bean;

import java.util.Date;

public class UserCardHistoryResult {
	private String cardId;
	private String cardName;
	private String cardDesc;
	private String cardImgId;
	/**
	 * A Date that stays null until set.
	 */
	private Date useTime;
	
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
	public String getCardImgId() {
		return cardImgId;
	}
	public void setCardImgId(String cardImgId) {
		this.cardImgId = cardImgId;
	}
	public Date getUseTime() {
		return useTime;
	}
	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}
	
}
