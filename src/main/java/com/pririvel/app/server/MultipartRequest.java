/*
 * Uploads one byte array plus string fields as multipart form data to the file server, with a 30 s
 * timeout. The constructor builds the entity once, and Volley reads both its content type and its
 * bytes from that same entity. Replies are parsed as in BaseRequest, and results and failures both
 * go to the caller's Handler with its message code. No response code gets special handling, and
 * RequestExecutor queues this request without the sign check.
 */
package com.pririvel.app.server;

import android.os.Handler;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.ByteArrayBody;
import ch.boye.httpclientandroidlib.entity.mime.content.StringBody;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.pririvel.app.App;
import com.pririvel.app.enums.ResponseCode;
import com.pririvel.app.server.bean.ServerResponse;
import com.pririvel.app.util.HandlerUtil;
import com.pririvel.app.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

public class MultipartRequest extends BaseRequest {

	private static final String TAG = CommonRequest.class.getSimpleName();

	private MultipartEntityBuilder builder;
	private Map<String, String> mParams;
	private byte[] mByteArray;

	private HttpEntity httpEntity;

	/**
	 * params is read in the constructor, so it must not be null; its "uuid" entry names the
	 * uploaded part.
	 */
	public MultipartRequest(String urlPath, byte[] byteArray,
			Map<String, String> params, final Handler handler,
			final int handlerMsgCode) {
		super(
				Method.POST,
				getURL(urlPath),
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						HandlerUtil.delivery2Handler(handler, handlerMsgCode,
								getErrorCommonResponse(error));
					}
				}, handler, handlerMsgCode, 30000);

		mListener = new Response.Listener<ServerResponse>() {

			@Override
			public void onResponse(ServerResponse response) {
				HandlerUtil.delivery2Handler(handler, handlerMsgCode, response);
			}
		};

		mByteArray = byteArray;
		mParams = params;
		buildMultipartEntity();
	}

	private void buildMultipartEntity() {
		builder = MultipartEntityBuilder.create();
		// The "file" part comes first and takes its file name from "uuid"; then every entry in
		// params, including uuid, is also added as a UTF-8 text part.
		builder.addPart("file", new ByteArrayBody(mByteArray, mParams.get("uuid")));

		try {
			for (String key : mParams.keySet()) {
				builder.addPart(key, new StringBody(mParams.get(key), Charset.forName("UTF-8")));
			}
			// When the catch below runs, httpEntity stays null.
			httpEntity = builder.build();
		} catch (UnsupportedEncodingException e) {
			VolleyLog.e("UnsupportedEncodingException");
		}
	}

	/**
	 * The value includes the generated boundary, which must match the one inside the body bytes;
	 * that is why both come from the same httpEntity.
	 */
	@Override
	public String getBodyContentType() {
		return httpEntity.getContentType().getValue();
	}

	/**
	 * Serializes the whole entity in memory; on IOException, whatever bytes were already written
	 * are returned.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			httpEntity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		return bos.toByteArray();
	}

	@Override
	protected Response<ServerResponse> parseNetworkResponse(
			NetworkResponse response) {
		ServerResponse serverResp = new ServerResponse();

		try {
			String returnData = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers)).replace(
					"\n", "");

			Log.d(TAG, "return data=" + returnData);

			serverResp = parseResponse(returnData);
		} catch (UnsupportedEncodingException e) {
			serverResp.setRespCodeEnum(ResponseCode.DATA_PARSE_ERROR);
		}

		return Response.success(serverResp,
				HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Passes every parsed response straight to the handler listener, with no code checks.
	 */
	@Override
	protected void deliverResponse(ServerResponse response) {
		mListener.onResponse(response);
	}

	/**
	 * 获取访问文件服务的URL
	 * 
	 * @param relativeUrl
	 *            相对于http(s)的url
	 */
	private static String getURL(String relativeUrl) {
		// Same concatenation as CommonRequest, but against the file server base.
		return App.getFileServerURL() + relativeUrl;
	}

}
