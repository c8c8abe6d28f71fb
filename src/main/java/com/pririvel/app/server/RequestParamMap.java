/*
 * Parameter map that also records which keys RequestParamHelper must RSA-encrypt before sending.
 * putEncryptField stores the plain value just as put does, and also sets the flag and appends the
 * key to the list.
 */
package com.pririvel.app.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 接口请求参数Map
 * 
 */
public class RequestParamMap extends HashMap<String, Object>
{
	@Override
	public Object put(String key, Object value)
	{
		return super.put(key, value);
	}
	
	public Object putEncryptField(String key, Object value)
	{
		hasEncryptField = true;
		// Created on first use, so getEncryptKeyList returns null until a field is added or a list
		// is set.
		if (encryptKeyList == null)
			encryptKeyList = new ArrayList<String>();
		// Adding the same key twice lists it twice, but prepareParam encrypts from the stored
		// plain value each time, so the value is still encrypted only once.
		encryptKeyList.add(key);
		
		return super.put(key, value);
	}
	
	public boolean getHasEncryptField()
	{
		return hasEncryptField;
	}

	public void setHasEncryptField(boolean hasEncryptField)
	{
		this.hasEncryptField = hasEncryptField;
	}

	public List<String> getEncryptKeyList()
	{
		return encryptKeyList;
	}

	public void setEncryptKeyList(List<String> encryptKeyList)
	{
		this.encryptKeyList = encryptKeyList;
	}

	private boolean hasEncryptField = false;
	private List<String> encryptKeyList;
}
