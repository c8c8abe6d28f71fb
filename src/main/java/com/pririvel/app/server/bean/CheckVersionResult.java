/*
 * Holds the isLastVersion flag and lastVersion value of a version check, both plain strings with a
 * getter and setter each.
 */
package com.pririvel.app.server.bean;

public class CheckVersionResult {
	private String isLastVersion;
	private String lastVersion;
	
	public String getIsLastVersion() {
		return isLastVersion;
	}
	public void setIsLastVersion(String isLastVersion) {
		this.isLastVersion = isLastVersion;
	}
	public String getLastVersion() {
		return lastVersion;
	}
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
	
}
