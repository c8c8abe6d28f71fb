/*
 * Plain data object describing an item to pay for: business type, item id, name, description and
 * price.
 */
package com.pririvel.app.bean;

public class PayInfoVo {

    private String bizType;

    private String itemId;

    private String itemName;

    private String itemDesc;

    /**
     * Integer rather than int, so it can be null; unboxing a null price into an int throws
     * NullPointerException.
     */
    private Integer itemPrice;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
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

    public Integer getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(Integer itemPrice) {
        this.itemPrice = itemPrice;
    }

}
