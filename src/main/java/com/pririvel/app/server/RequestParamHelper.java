/*
 * Turns a RequestParamMap into the ServerRequest that CommonRequest serializes: a header filled
 * with app, device, network and login details plus a mac, and a body that is a copy of the map.
 * Each field listed for encryption is replaced in the copy by its RSA encryption under the app's
 * public key. The mac is computed over the copy, so it covers the encrypted values rather than the
 * plain ones.
 */
package com.pririvel.app.server;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pririvel.app.App;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.server.bean.RequestHeader;
import com.pririvel.app.server.bean.ServerRequest;
import com.pririvel.app.util.DateUtil;
import com.pririvel.app.util.DeviceUtil;
import com.pririvel.app.util.NetworkUtil;
import com.pririvel.app.util.RSAHelper;
import com.pririvel.app.util.SignatureHelper;
import com.pririvel.app.util.StringUtil;
import com.pririvel.dao.LoginUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestParamHelper {
	private static final String TAG = CommonRequest.class.getSimpleName();
	
	public static ServerRequest prepareParam(RequestParamMap paramMap) throws Exception {
		
		Map<String,Object> targetParamMap = new HashMap<String,Object>();	
		// Works on a copy so the caller's map keeps its plain values; preparing the same map
		// again, as on a resend, encrypts from the originals instead of encrypting twice.
		targetParamMap.putAll(paramMap);
		
		try {
			if(paramMap.getHasEncryptField())
			{
				List<String> keyList = paramMap.getEncryptKeyList();
				for(String key : keyList){
					// The cast requires each encrypted field to hold a String; any other type
					// throws ClassCastException, which is logged and rethrown below.
					String value = (String)paramMap.get(key);
					targetParamMap.put(key, RSAHelper.encrypt(value, App.getRSAPublicKey()));
				}
			}
			
			ServerRequest serverRequest = new ServerRequest();
			// Called after encryption because the mac inside the header is computed from the final
			// map.
			serverRequest.setHeader(getHeader(targetParamMap));
			serverRequest.setBody(targetParamMap);
			// 只记录报文体的字段名: 报文头含有用户token, 报文体含有验证令牌和三方授权令牌
			Log.d("RequestParamHelper", "post data=" + targetParamMap.keySet());
			return serverRequest;
		} catch (Exception e) {
			// Rethrown after logging; CommonRequest.getBody catches it.
			Log.e(TAG, e.getMessage());
			throw e;
		}
	}
		
	private static RequestHeader getHeader(Map<String,Object> paramMap) {
		App app = App.getInstance();
		RequestHeader header = new RequestHeader();
		header.setAppVersion(App.getAppVersion());
		header.setCityCode(App.getGpsCityCode());
		header.setImei(DeviceUtil.getIMEI(app));
		header.setIp(NetworkUtil.getLocalIpAddress(app));
		header.setMac(NetworkUtil.getLocalMacAddress(app));
		header.setMnet(App.getMnet());
		header.setDeviceModel(DeviceUtil.getMobileType());
		header.setOsType(DeviceUtil.getOsType());
		// Formatted from local time as a yyyyMMddHHmmss string.
		header.setReqTime(DateUtil.formatDate(DateUtil.getLocalDate(), "yyyyMMddHHmmss"));
		header.setpKeyId(App.getpKeyId());
		header.setDeviceUUID(DeviceUtil.getDeviceUUID(app));
		header.setAppChannel(App.getChannel());
		
		//这边设置登录态
		LoginUser loginUser = AccessControlManager.getInstance().getLoginUser();
		// When no user is logged in, token and userId stay unset, and calMac then leaves the token
		// out.
		if(loginUser != null){
			header.setToken(loginUser.getToken());
			header.setUserId(loginUser.getUserId());
		}
		
		//计算签名
		header.setMacVerify(calMac(header, JSON.toJSONString(paramMap)));
		return header;
	}
	
	/**
	 * 计算mac: 头部字段与报文体MD5拼接后取SHA1
	 */
	private static String calMac(RequestHeader header, String body) {
		StringBuffer str = new StringBuffer("");
		str.append(header.getAppVersion());
		str.append(header.getReqTime());
		str.append(header.getMnet());
		str.append(header.getDeviceModel());
		str.append(header.getDeviceUUID());
		str.append(header.getOsType());
		if (StringUtil.isNotBlank(header.getToken())) {
			str.append(header.getToken());
		}
		// The body here is always a serialized map, so an empty map gives "{}", which is still
		// hashed; the "null" test only matters for a null map.
		if (StringUtil.isNotBlank(body) && !body.equals("null")) {
			str.append(SignatureHelper.encryptMD5(body));
		}
		String mac = SignatureHelper.encryptSHA1(str.toString());
		return mac;
	}
}
