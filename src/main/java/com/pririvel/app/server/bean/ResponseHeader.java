/*
 * Holds the respCode and respMsg strings of a reply header; it is Serializable, so it can travel
 * in an Intent or Bundle.
 */
package com.pririvel.app.server.bean;

import java.io.Serializable;

public class ResponseHeader implements Serializable {
	private String respCode;
	private String respMsg;
	
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public String getRespMsg() {
		return respMsg;
	}
	public void setRespMsg(String respMsg) {
		this.respMsg = respMsg;
	}
	
}
