/*
 * Standard JSON POST to the main server. Volley asks getBody for the body at send time, and
 * RequestParamHelper builds it from the parameter map. Both success and failure reach the caller's
 * Handler as a ServerResponse with its message code. Before delivery, deliverResponse intercepts
 * three server codes: an expired or missing sign key triggers a new sign and a resend of this same
 * request; a token error logs the user out and restarts HomeActivity; an outdated version shows an
 * upgrade dialog. For these codes the caller hears back only through the resent request, or
 * through the sign response if signing fails.
 */
package com.pririvel.app.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririvel.app.App;
import com.pririvel.app.activity.HomeActivity;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.manager.AccessControlManager;
import com.pririvel.app.manager.SystemManager;
import com.pririvel.app.manager.UpgradeManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.MsgUtil;

public class CommonRequest extends BaseRequest {
	private static final String TAG = CommonRequest.class.getSimpleName();

	private RequestParamMap mParam;

	private CommonCallback mCallback;

	/**
	 * Set to true as the constructor's last step; RequestExecutor answers with PARAM_ERROR for a
	 * request whose flag is false.
	 */
	private boolean mValid = false;
	
	/**
	 * Self-reference so the anonymous Handler in deliverResponse can resubmit this request, since
	 * inside that class `this` means the Handler.
	 */
	private CommonRequest instance;

	public CommonCallback getCallback() {
		return mCallback;
	}
	
	public boolean isValid()
	{
		return mValid;
	}

	public CommonRequest(final RequestParamMap paramMap, String urlPath, final Handler handler, final int handlerMsgCode)
	{
		// The error path maps any Volley error with getErrorCommonResponse and posts it straight
		// to the handler, bypassing the special codes in deliverResponse; the timeout for this
		// request is 10000 ms.
		super(Method.POST, getURL(urlPath), 
				new Response.ErrorListener() {   

					@Override
					public void onErrorResponse(VolleyError error) {
						HandlerUtil.delivery2Handler(handler, handlerMsgCode,
								getErrorCommonResponse(error));
					}
				}, handler, handlerMsgCode, 10000);
		 
		HttpsTrustManager.allowAllSSL();
		
		mParam = paramMap;
		
		// Used by deliverResponse for ordinary codes and for a failed re-sign.
		mListener = new Response.Listener<ServerResponse>() {

					@Override
					public void onResponse(ServerResponse response) {
						HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
					}
				};
				
		mValid = true;
		this.instance = this;		
	}

	/**
	 * Built each time Volley asks for it, so reqTime and the mac are recomputed for a resend after
	 * re-signing. If preparation throws, the message is only logged and null is returned.
	 */
	@Override
	public byte[] getBody()
	{
		byte[] ret = null;
		try {
			ret = JSON.toJSONString(RequestParamHelper.prepareParam(mParam)).getBytes();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}

	@Override
	@SuppressLint("HandlerLeak")
	protected void deliverResponse(final ServerResponse response) {
		final Context context = App.getInstance().getApplicationContext();
		//在重复登录和token过期时需要做特殊处理
		//判断请求响应报文的响应码
		//签到验证过期
		if(response.getRespCode().equals(ResponseCode.SIGN_KEY_EXPIRE.getCode()) || response.getRespCode().equals(ResponseCode.SIGN_KEY_NOTEXIST.getCode())){
			final SystemManager systemManager = SystemManager.getInstance();
			//重新签到
			Log.i(TAG, "签到验证过期, 执行签到");
			
			// The Handler binds to the thread running deliverResponse and gets the sign result
			// under message code 1. On success the same request object goes back through
			// RequestExecutor; on failure the sign response is delivered in place of the original.
			systemManager.sign(context, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					ServerResponse signResponse = (ServerResponse) msg.obj;
					if (signResponse.isSuccess()) {
						//重新发送一次请求
						RequestExecutor.getInstance(context).execute(instance);
					} else {
						mListener.onResponse(signResponse);
					}
				}
			}, 1);
		}
		//用户token错误, 重复登录
		else if(response.getRespCode().equals(ResponseCode.USER_TOKEN_ERROR.getCode())){
			// When no user is logged in, the response is dropped without reaching the caller.
			if (AccessControlManager.getInstance().isLogin()) {
				//强制踢人
				AccessControlManager.getInstance().logout();
				Intent loginIntent = new Intent(context, HomeActivity.class);
				// NEW_TASK is required to start an activity from the application context;
				// CLEAR_TASK leaves HomeActivity alone in a fresh task; errorCode tells it why it
				// was opened.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				loginIntent.putExtra("errorCode", ResponseCode.USER_TOKEN_ERROR.getCode());
				context.startActivity(loginIntent);
			}
		}
		//版本不匹配
		else if (response.getRespCode().equals(ResponseCode.APP_VERSION_UNAVAILABLE.getCode())) {
			// The dialog appears on whatever activity is current, and the response is not
			// delivered to the caller. If the user cancels the upgrade, HomeActivity is restarted
			// in a cleared task.
			MsgUtil.showAlertDialog(App.getCurrentActivity(), "您的版本太旧，无法运行\n请下载更新",  new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpgradeManager manager = UpgradeManager.getInstance();
					manager.upgrade(App.getCurrentActivity(), new UpgradeManager.OnUpgradeCancelListener() {
						
						@Override
						public void onCancel() {
							Intent loginIntent = new Intent(context, HomeActivity.class);
							loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(loginIntent);
						}
					});
					
				}
			});
			
		} else {
			mListener.onResponse(response);
			
		}
		
		
	}
	
	
	/**
	 * 获取访问http(s)服务的URL
	 * 
	 * @param relativeUrl
	 *            相对于http(s)的url
	 */
	private static String getURL(String relativeUrl) {
		// Plain concatenation with the main server base; relativeUrl must carry its own leading
		// separator.
		return App.getServerURL() + relativeUrl;
	}
}
