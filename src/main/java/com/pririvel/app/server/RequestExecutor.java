/*
 * Single entry point for sending requests through one Volley queue built on the application
 * context. execute first checks connectivity, reporting CONNECT_UNAVAILABLE to the request's
 * Handler, or showing a toast when there is no handler. For a CommonRequest it makes sure the app
 * has signed, signs first and re-enters execute on success, and rejects invalid requests with
 * PARAM_ERROR. Other request types are queued directly.
 */
package com.pririvel.app.server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pririvel.app.App;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.manager.SystemManager;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.app.util.Log;
import com.pririvel.app.util.MsgUtil;

public class RequestExecutor {
	
	private static final String TAG = RequestExecutor.class.getSimpleName();

	private RequestQueue mRequestQueue;
	
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
	
	private static RequestExecutor mInstance = null;

	/**
	 * Created on first call; only the application context is passed on, so the queue holds no
	 * activity.
	 */
	public static RequestExecutor getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RequestExecutor(context.getApplicationContext());
		}
		return mInstance;
	}

	private RequestExecutor(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public void cancelRequest(Object tag) {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public void cancelAllRequest() {
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
	
	/**
	 * Sign calls are recognized by URL path so that the sign request itself is not made to wait
	 * for a sign.
	 */
	private boolean isSignRequest(String url){
		return url.contains("/system/sign");
	}
	
	public void execute(final BaseRequest request)
	{
		if (!App.isNetworkAvailable()) {
			Handler handler = request.getHandler();
			// getHandlerMsgCode returns an int that is boxed here, so in practice only the handler
			// can fail the null check.
			Integer handlerMsgCode = request.getHandlerMsgCode();
			if (handler != null && handlerMsgCode != null) {
				ServerResponse response = new ServerResponse(ResponseCode.CONNECT_UNAVAILABLE);
				HandlerUtil.delivery2Handler(handler, handlerMsgCode,
						response);
			} else {
				MsgUtil.showToast(App.getInstance(), "糟糕，网络不可用");
			}
		} else {
			if (request instanceof CommonRequest) {
				final CommonRequest commonRequest = (CommonRequest) request;
				if(!App.isSigned() && !isSignRequest(commonRequest.getUrl())){
					final SystemManager systemManager = SystemManager.getInstance();
					// 重新签到
					Log.i(TAG, "未签到, 执行签到");
					// new Handler() binds to the calling thread's Looper, so this branch needs a
					// thread that has one. The sign result arrives under message code 1.
					systemManager.sign(App.getInstance(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							ServerResponse signResponse = (ServerResponse) msg.obj;
							//签到成功
							if (signResponse.isSuccess()) {
								//重新执行一次当前请求
								execute(commonRequest);
							} else {
								// On a failed sign the caller receives the sign response in place
								// of its own.
								HandlerUtil.delivery2Handler(request.getHandler(),
										request.getHandlerMsgCode(),
										signResponse);
							}
						}
					}, 1);
				}else{
					if(!commonRequest.isValid())
					{
						MsgUtil.showToast(App.getInstance(), "缺少参数");
						HandlerUtil.delivery2Handler(commonRequest.getHandler(), commonRequest.getHandlerMsgCode(),
								new ServerResponse(ResponseCode.PARAM_ERROR));
					}
					else
					{
						Log.i(TAG, "mRequestQueue add " + commonRequest);
						mRequestQueue.add(commonRequest);
					}
				}
			} else {
				Log.i(TAG, "mRequestQueue add " + request);
				mRequestQueue.add(request);
			}
		}
	}
}
