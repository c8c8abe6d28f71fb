/*
 * Sends a Volley POST request whose form body is the caller's parameter map, and turns each
 * outcome into a message on an Android Handler. Success and failure both use the same
 * handlerMsgCode. A success hands the parsed ServerResponse over unchanged. A failure hands over
 * whatever getErrorCommonResponse builds from the VolleyError. Both listeners are fixed in the
 * constructor, so callers react only inside their Handler.
 */
package com.pririvel.app.server;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.HandlerUtil;

import java.util.HashMap;
import java.util.Map;

public class SimpleRequest extends BaseRequest {
	
	private static final String TAG = SimpleRequest.class.getSimpleName();
	
	private CommonCallback mCallback;
	private HashMap<String, String> mParam;
	private boolean mValid = false;
	
	private SimpleRequest instance;
	
	public SimpleRequest(final HashMap<String, String> param, final String url, 
			final Handler handler, final int handlerMsgCode) {
		// Errors and successes share handlerMsgCode, so the receiving Handler has to tell them
		// apart by the object it is given, not by the message code.
		super(Request.Method.POST, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, getErrorCommonResponse(error));
			}
		}, handler, handlerMsgCode, 10000);
		this.mParam = param;
		mListener = new Response.Listener<ServerResponse>() {
			@Override
			public void onResponse(ServerResponse response) {
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		};
		this.mValid = true;
		this.instance = this;
	}
	
	public CommonCallback getCallback() {
		return mCallback;
	}
	
	public boolean isValid() {
		return mValid;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void deliverResponse(ServerResponse response) {
		// mListener is assigned in the constructor, so any response Volley delivers goes straight
		// to the Handler as the ServerResponse object itself.
		mListener.onResponse(response);
	}
	
	@Override
	protected Map<String, String> getParams() throws AuthFailureError{
		// Volley builds the POST body from this map when it sends the request. The map is returned
		// by reference, so edits the caller makes after construction but before sending still
		// reach the body.
		return this.mParam;
	}
	
}
