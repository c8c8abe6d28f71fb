/*
 * Holds the header that ServerRequest carries alongside its body map. It covers app version and
 * channel, city code, device identifiers and network values, OS type, request time, key id, token,
 * user id and macVerify. All fifteen fields are strings with plain getters and setters and no
 * checks, so whoever builds the header sets every value and its format.
 */
package com.pririvel.app.server.bean;

public class RequestHeader {
	private String appVersion;
	private String appChannel;
	private String cityCode;
	private String imei;
	private String ip;
	private String mac;
	private String mnet;
	private String deviceModel;
	private String deviceUUID;
	private String osType;
	/**
	 * reqTime is text, not a Date, so its format is set entirely by the caller.
	 */
	private String reqTime;
	/**
	 * The accessors are getpKeyId/setpKeyId with a lower-case p, the same form SystemSign uses. A
	 * serializer that derives property names from getters takes the name from them, so renaming
	 * them can change the field name sent.
	 */
	private String pKeyId;
	private String token;
	private String userId;
	private String macVerify;
	
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getAppChannel() {
		return appChannel;
	}
	public void setAppChannel(String appChannel) {
		this.appChannel = appChannel;
	}
	public String getCityCode() {
		return cityCode;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getMnet() {
		return mnet;
	}
	public void setMnet(String mnet) {
		this.mnet = mnet;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getDeviceUUID() {
		return deviceUUID;
	}
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	public String getOsType() {
		return osType;
	}
	public void setOsType(String osType) {
		this.osType = osType;
	}
	public String getReqTime() {
		return reqTime;
	}
	public void setReqTime(String reqTime) {
		this.reqTime = reqTime;
	}
	public String getpKeyId() {
		return pKeyId;
	}
	public void setpKeyId(String pKeyId) {
		this.pKeyId = pKeyId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getMacVerify() {
		return macVerify;
	}
	public void setMacVerify(String macVerify) {
		this.macVerify = macVerify;
	}
	
}
