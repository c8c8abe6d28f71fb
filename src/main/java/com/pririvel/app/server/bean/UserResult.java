/*
 * Holds one user's profile. It covers id and contact fields, gender and birthday, icon and
 * background image ids, names, level descriptions, experience, counts, evaluation, account and
 * linked-platform nicknames. It also has the hasPassword, newHandStatus and relationship values.
 * It is Serializable, so a whole profile can be placed in an Intent or Bundle, and every field has
 * a plain getter and setter with no checks.
 */
package com.pririvel.app.server.bean;

import java.io.Serializable;
import java.util.Date;

public class UserResult implements Serializable {
	private String id;
	private String mobileNo;
	private String email;
	/**
	 * weixin and qqid are separate from weixinNickName and qqNickName; each field is set on its
	 * own, so one of a pair may be present without the other.
	 */
	private String weixin;
	private String qqid;
	private String gender;
	/**
	 * A Date that may be null when never set.
	 */
	private Date birthday;
	private String iconFileId;
	private String nickName;
	/**
	 * nickName and displayName are independent fields; this class never derives one from the
	 * other.
	 */
	private String displayName;
	private String currentLevelDesc;
	private String nextLevelDesc;
	/**
	 * currentExp, nextExp, organizeCnt and joinCnt are boxed Integers that may be null. Unboxing a
	 * null one into an int throws NullPointerException, so check each before arithmetic such as
	 * nextExp minus currentExp.
	 */
	private Integer currentExp;
	private Integer nextExp;
	private Integer organizeCnt;
	private Integer joinCnt;
	private String evaluation;
	private String bgImgId;
	private String pengAccount;
	private String weixinNickName;
	private String qqNickName;
	/**
	 * hasPassword, newHandStatus and relationship are strings, so any flag meaning comes from text
	 * comparisons made by callers.
	 */
	private String hasPassword;
	private String newHandStatus;
	private String relationship;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMobileNo() {
		return mobileNo;
	}
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWeixin() {
		return weixin;
	}
	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}
	public String getQqid() {
		return qqid;
	}
	public void setQqid(String qqid) {
		this.qqid = qqid;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public String getIconFileId() {
		return iconFileId;
	}
	public void setIconFileId(String iconFileId) {
		this.iconFileId = iconFileId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getCurrentLevelDesc() {
		return currentLevelDesc;
	}
	public void setCurrentLevelDesc(String currentLevelDesc) {
		this.currentLevelDesc = currentLevelDesc;
	}
	public String getNextLevelDesc() {
		return nextLevelDesc;
	}
	public void setNextLevelDesc(String nextLevelDesc) {
		this.nextLevelDesc = nextLevelDesc;
	}
	public Integer getCurrentExp() {
		return currentExp;
	}
	public void setCurrentExp(Integer currentExp) {
		this.currentExp = currentExp;
	}
	public Integer getNextExp() {
		return nextExp;
	}
	public void setNextExp(Integer nextExp) {
		this.nextExp = nextExp;
	}
	public Integer getOrganizeCnt() {
		return organizeCnt;
	}
	public void setOrganizeCnt(Integer organizeCnt) {
		this.organizeCnt = organizeCnt;
	}
	public Integer getJoinCnt() {
		return joinCnt;
	}
	public void setJoinCnt(Integer joinCnt) {
		this.joinCnt = joinCnt;
	}
	public String getEvaluation() {
		return evaluation;
	}
	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}
	public String getBgImgId() {
		return bgImgId;
	}
	public void setBgImgId(String bgImgId) {
		this.bgImgId = bgImgId;
	}
	public String getPengAccount() {
		return pengAccount;
	}
	public void setPengAccount(String pengAccount) {
		this.pengAccount = pengAccount;
	}
	public String getWeixinNickName() {
		return weixinNickName;
	}
	public void setWeixinNickName(String weixinNickName) {
		this.weixinNickName = weixinNickName;
	}
	public String getQqNickName() {
		return qqNickName;
	}
	public void setQqNickName(String qqNickName) {
		this.qqNickName = qqNickName;
	}
	public String getHasPassword() {
		return hasPassword;
	}
	public void setHasPassword(String hasPassword) {
		this.hasPassword = hasPassword;
	}
	public String getNewHandStatus() {
		return newHandStatus;
	}
	public void setNewHandStatus(String newHandStatus) {
		this.newHandStatus = newHandStatus;
	}
	public String getRelationship() {
		return relationship;
	}
	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
	
}
