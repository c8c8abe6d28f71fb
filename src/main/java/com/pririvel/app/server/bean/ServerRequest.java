/*
 * Pairs a RequestHeader with a body map of named values. setBody keeps the caller's map object
 * itself, so later changes to that map show in the request.
 */
package com.pririvel.app.server.bean;

import java.util.Map;

public class ServerRequest {
	private RequestHeader header;
	private Map<String, Object> body;
	
	public RequestHeader getHeader() {
		return header;
	}
	public void setHeader(RequestHeader header) {
		this.header = header;
	}
	public Map<String, Object> getBody() {
		return body;
	}
	public void setBody(Map<String, Object> body) {
		this.body = body;
	}
	
}
