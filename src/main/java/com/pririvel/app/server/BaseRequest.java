/*
 * Base for the app's Volley requests: it turns each HTTP reply into a ServerResponse made of a
 * typed header and a raw body string, and maps network failures to ResponseCode values. Subclasses
 * fill mListener and deliver through it. The Handler and message code are kept so RequestExecutor
 * can report an offline result without sending. Retries are disabled, and each request gets a
 * timeout set at construction.
 */
package com.pririvel.app.server;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.server.bean.ResponseHeader;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseRequest extends Request<ServerResponse>
{
	private static final String TAG = BaseRequest.class.getSimpleName();
	
	/**
	 * Assigned by subclass constructors or setListener; BaseRequest never calls it itself, because
	 * delivery is done in each subclass's deliverResponse.
	 */
	protected Response.Listener<ServerResponse> mListener;

	protected Handler mHandler;

	/**
	 * Boxed, but the constructor always fills it from an int parameter, so it is set on every
	 * instance.
	 */
	protected Integer mHandlerMsgCode;

	/**
	 * Classifies a failure by its cause, or by the error itself when there is no cause, so a bare
	 * Volley TimeoutError still matches. The order of the checks matters: UnknownHostException is
	 * an IOException, so a DNS failure must be tested first to give UNKNOWN_HOST rather than
	 * NETWORK_EXCEPTION. All three timeout types map to CONNECT_TIMEOUT, and anything unrecognized
	 * maps to EXCEPTION.
	 */
	static protected ServerResponse getErrorCommonResponse(VolleyError error)
	{
		Throwable cause = error.getCause();
		if (cause == null)
		{
			cause = error;
		}
		ServerResponse response;
		if (cause instanceof TimeoutException)
		{
			response = new ServerResponse(ResponseCode.CONNECT_TIMEOUT);
		}
		else if (cause instanceof ConnectTimeoutException)
		{
			response = new ServerResponse(ResponseCode.CONNECT_TIMEOUT);
		}
		else if (cause instanceof TimeoutError)
		{
			response = new ServerResponse(ResponseCode.CONNECT_TIMEOUT);
		}
		else if (cause instanceof UnknownHostException)
		{
			response = new ServerResponse(ResponseCode.UNKNOWN_HOST);
		}    
		else if (cause instanceof IOException)
		{
			response = new ServerResponse(ResponseCode.NETWORK_EXCEPTION);
		}    
		else
		{
			response = new ServerResponse(ResponseCode.EXCEPTION);
		}
		return response;
	}

	protected BaseRequest(int method, String url,
			Response.ErrorListener listener, Handler handler, int handlerMsgCode, int timeoutMills)
	{
		super(method, url, listener);
		
		// Zero retries and a backoff of 1.0 mean a single attempt that waits timeoutMills, for
		// example 10000 ms for CommonRequest and 30000 ms for MultipartRequest.
		this.setRetryPolicy(new DefaultRetryPolicy(timeoutMills,
				0, 1.0f));
		
		mHandler = handler;
		mHandlerMsgCode = handlerMsgCode;
	}
	
	@Override
	protected Response<ServerResponse> parseNetworkResponse(NetworkResponse response)
	{
		ServerResponse serverResp = new ServerResponse();
		
		try
		{
			// Decodes with the charset named in the response headers, or Volley's default when
			// none is declared, and strips newlines before the JSON is parsed.
			String returnData = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers)).replace(
					"\n", "");
			
			Log.d(TAG, "return data=" + returnData);
			
			serverResp = parseResponse(returnData);
		}
		catch (UnsupportedEncodingException e)
		{
			// Only an unknown charset name lands here; a JSON error thrown by parseResponse is not
			// caught and leaves this method.
			serverResp.setRespCodeEnum(ResponseCode.DATA_PARSE_ERROR);
		}
		
		// Reported to Volley as a success even when it carries DATA_PARSE_ERROR; callers learn the
		// outcome from the code inside ServerResponse.
		return Response.success(serverResp,
				HttpHeaderParser.parseCacheHeaders(response));
	}
	
	/**
	 * A null argument is ignored, so the listener installed by a subclass constructor is never
	 * wiped out.
	 */
	public void setListener(Response.Listener<ServerResponse> listener) {
		if (listener != null) {
			mListener = listener;
		}
	}

	/**
	 * Expects an object with "header" and "body". The header is bound to ResponseHeader, while the
	 * body stays as JSON text for the caller to map to its own type; for example, a body of
	 * {"id":1} is stored as the string {"id":1}.
	 */
	protected ServerResponse parseResponse(String data)
	{
		JSONObject obj = JSON.parseObject(data);
		ResponseHeader header = JSON.parseObject(obj.getString("header"),
				ResponseHeader.class);
		
		ServerResponse serverResp = new ServerResponse();
		serverResp.setHeader(header);
		serverResp.setBody(obj.getString("body"));
		return serverResp;
	}

	protected Handler getHandler()
	{
		return mHandler;
	}

	protected int getHandlerMsgCode()
	{
		return mHandlerMsgCode;
	}
}
