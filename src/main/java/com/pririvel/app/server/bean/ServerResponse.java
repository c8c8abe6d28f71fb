/*
 * Wraps a server reply as a header carrying a response code and message, plus a body kept as raw
 * JSON text that fastjson parses again on each call into a whole object, one field or a list.
 * Success means the header code equals the SUCCESS code, and getErrorTip turns any other code into
 * display text.
 */
package com.pririvel.app.server.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class ServerResponse implements Serializable {
	private static final long serialVersionUID = 7298488348527594462L;
	private ResponseHeader header = new ResponseHeader();
	private String body;

	public ServerResponse() {
	}

	public ServerResponse(ResponseCode codeEnum) {
		this.header.setRespCode(codeEnum.getCode());
        this.header.setRespMsg(codeEnum.getDesc());
	}
	
	public ServerResponse(String code, String msg) {
	    this.header.setRespCode(code);
	    this.header.setRespMsg(msg);
	}

	public ResponseHeader getHeader() {
		return header;
	}

	public void setHeader(ResponseHeader header) {
		this.header = header;
	}

	/**
	 * A blank body yields null; otherwise the entire body is parsed into clazz on every call.
	 */
	public <T> T getBody(Class<T> clazz) {
		return StringUtil.isBlank(this.body) ? null : JSON.parseObject(this.body, clazz);
	}

	/**
	 * 获取body中的某一个属性对象。若响应为空时，将返回null
	 * @param field
	 * @param clazz
	 * @return
	 */
	public <T> T getField(String field, Class<T> clazz) {
		T obj = StringUtil.isBlank(this.body) ? null : JSON.parseObject(this.body)
				.getObject(field, clazz);
		return obj;
	}

	public <T> List<T> getList(String field, Class<T> clazz) {
		// The field's value is read as a string and then parsed as a JSON array, so a blank body
		// returns null rather than an empty list.
		List<T> list = StringUtil.isBlank(this.body) ? null : JSON.parseArray(JSON.parseObject(this.body).
				getString(field), clazz);
		return list;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getRespCode() {
		// setHeader can replace the header with null, so these getters return null instead of
		// throwing.
		return header != null ? header.getRespCode() : null;
	}

	public String getRespMsg() {
		return header != null ? header.getRespMsg() : null;
	}

	public void setRespCodeEnum(ResponseCode respCodeEnum) {
		this.header.setRespCode(respCodeEnum.getCode());
        this.header.setRespMsg(respCodeEnum.getDesc());
	}

	public boolean isSuccess() {
	    // A null code never equals the SUCCESS code, so a missing header counts as failure.
	    return ResponseCode.SUCCESS.getCode().equals(getRespCode());
	}

	public String getErrorTip() {
	    String errorTip;
        if (!isSuccess()) {
            // A known code takes its enum description even when the header holds its own message;
            // otherwise the header message is used, or the SYSTEM_ERROR description if that
            // message is blank.
            ResponseCode errorEnum = ResponseCode.getEnumByCode(getRespCode());
            if (errorEnum != null) {
                errorTip = errorEnum.getDesc();
            } else {
                String error = getRespMsg();
                errorTip = StringUtil.isNotBlank(error) ? getRespMsg() : ResponseCode.SYSTEM_ERROR.getDesc();
            }
        } else {
            errorTip = ResponseCode.SUCCESS.getDesc();
        }
	    return errorTip;
	}
}
