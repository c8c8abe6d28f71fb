/*
 * Describes one reward item: its identity, type, display text, image reference and font colour.
 * Every field is a String with a plain getter and setter and no checks.
 */
package com.pririvel.app.server.bean;

public class RewardItemResult {
	private String itemId;
	private String rewardType;
	private String itemName;
	private String itemDesc;
	private String imgId;
	/**
	 * Stored exactly as given. Parsing it for display must cope with null or malformed values.
	 */
	private String fontColor;
	
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public String getRewardType() {
		return rewardType;
	}
	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemDesc() {
		return itemDesc;
	}
	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
	public String getImgId() {
		return imgId;
	}
	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
	public String getFontColor() {
		return fontColor;
	}
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}
	
}
