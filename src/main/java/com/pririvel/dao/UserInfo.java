/*
 * Plain mutable bean holding one user's profile values, with a no-argument constructor, a
 * constructor taking only userId, and one taking every field. It has no logic: any field may be
 * null, and nothing keeps related values consistent, such as currentExp against nextExp or weixin
 * against weixinNickname. Callers read and write it only through the getters and setters.
 */
package com.pririvel.dao;

public class UserInfo {

    /**
     * The only field the one-argument constructor sets. Unlike the Long ids of the other records
     * in this package, this key is a String.
     */
    private String userId;
    private String mobileNo;
    private String email;
    private String weixin;
    private String qq;
    private String gender;
    /**
     * The getter returns this same Date instance, so changing the returned object changes this
     * record.
     */
    private java.util.Date birthday;
    private String userIcon;
    private String nickname;
    private String currentLevelDesc;
    private String nextLevelDesc;
    /**
     * currentExp, nextExp and the counters below are boxed Integers, so null is distinct from 0.
     * Unboxing a null one into an int, for example in currentExp + 1, throws NullPointerException,
     * so callers doing arithmetic must check for null first.
     */
    private Integer currentExp;
    private Integer nextExp;
    private Integer organizeCount;
    private Integer joinCount;
    /**
     * Plain text kept exactly as set; this class does not interpret it.
     */
    private String evaluation;
    private String coverFileId;
    private String pengAccount;
    private String weixinNickname;
    private String qqNickname;
    /**
     * hasPassword and beginnerGuideStatus are Strings rather than booleans, so callers must
     * compare their text, and a null value is neither true nor false.
     */
    private String hasPassword;
    private String beginnerGuideStatus;
    /**
     * Boxed like the other counters; null is separate from zero and must be checked before
     * unboxing.
     */
    private Integer cardCount;

    public UserInfo() {
    }

    public UserInfo(String userId) {
        this.userId = userId;
    }

    /**
     * The arguments are positional and mostly Strings, so passing two of them in swapped order
     * compiles without complaint and stores the values in the wrong fields. Callers must follow
     * this exact order.
     */
    public UserInfo(String userId, String mobileNo, String email, String weixin, String qq, String gender, java.util.Date birthday, String userIcon, String nickname, String currentLevelDesc, String nextLevelDesc, Integer currentExp, Integer nextExp, Integer organizeCount, Integer joinCount, String evaluation, String coverFileId, String pengAccount, String weixinNickname, String qqNickname, String hasPassword, String beginnerGuideStatus, Integer cardCount) {
        this.userId = userId;
        this.mobileNo = mobileNo;
        this.email = email;
        this.weixin = weixin;
        this.qq = qq;
        this.gender = gender;
        this.birthday = birthday;
        this.userIcon = userIcon;
        this.nickname = nickname;
        this.currentLevelDesc = currentLevelDesc;
        this.nextLevelDesc = nextLevelDesc;
        this.currentExp = currentExp;
        this.nextExp = nextExp;
        this.organizeCount = organizeCount;
        this.joinCount = joinCount;
        this.evaluation = evaluation;
        this.coverFileId = coverFileId;
        this.pengAccount = pengAccount;
        this.weixinNickname = weixinNickname;
        this.qqNickname = qqNickname;
        this.hasPassword = hasPassword;
        this.beginnerGuideStatus = beginnerGuideStatus;
        this.cardCount = cardCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Returns the stored reference without copying; null when no birthday was set.
     */
    public java.util.Date getBirthday() {
        return birthday;
    }

    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    /**
     * May return null; assigning the result straight to an int throws NullPointerException in that
     * case.
     */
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

    public Integer getOrganizeCount() {
        return organizeCount;
    }

    public void setOrganizeCount(Integer organizeCount) {
        this.organizeCount = organizeCount;
    }

    public Integer getJoinCount() {
        return joinCount;
    }

    public void setJoinCount(Integer joinCount) {
        this.joinCount = joinCount;
    }

    public String getEvaluation() {
        return evaluation;
    }

    public void setEvaluation(String evaluation) {
        this.evaluation = evaluation;
    }

    public String getCoverFileId() {
        return coverFileId;
    }

    public void setCoverFileId(String coverFileId) {
        this.coverFileId = coverFileId;
    }

    public String getPengAccount() {
        return pengAccount;
    }

    public void setPengAccount(String pengAccount) {
        this.pengAccount = pengAccount;
    }

    public String getWeixinNickname() {
        return weixinNickname;
    }

    public void setWeixinNickname(String weixinNickname) {
        this.weixinNickname = weixinNickname;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public String getHasPassword() {
        return hasPassword;
    }

    public void setHasPassword(String hasPassword) {
        this.hasPassword = hasPassword;
    }

    public String getBeginnerGuideStatus() {
        return beginnerGuideStatus;
    }

    public void setBeginnerGuideStatus(String beginnerGuideStatus) {
        this.beginnerGuideStatus = beginnerGuideStatus;
    }

    public Integer getCardCount() {
        return cardCount;
    }

    public void setCardCount(Integer cardCount) {
        this.cardCount = cardCount;
    }

}
