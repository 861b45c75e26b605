/*
 * Wraps a text in a JSON-RPC 2.0 deal_request, posts it asynchronously and reports the reply's
 * ism_result, or an error code, to a listener. The caller's parameter string is merged into the
 * request params, from which the URL, service and app id are read and checked before anything is
 * sent; the reply is then screened by handleErrorCode.
 */
package com.iflytek.aipsdk.httpsmt.networker;

import android.text.TextUtils;
import android.util.Base64;

import com.iflytek.aipsdk.httpsmt.HttpsMtscylla;
import com.iflytek.aipsdk.httpsmt.ISCYMTListener;
import com.iflytek.aipsdk.param.HashMapParam;
import com.iflytek.util.Logs;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NlpNetWoker extends NetWorker {

    private static final String TAG = "HttpsMtscylla";

	/**
	 * Overwritten by a valid time_out parameter, so that value also applies to later calls until
	 * reset.
	 */
	private int timeOut = 10000; // 10s 默认值
	
	public void nlpex(String nlpParam, String data, int encoding, final int []code, final byte[] dst, final ISCYMTListener iscymtListener) {
		
		Logs.d(TAG, "param is " + nlpParam);
		
		HashMapParam root = new HashMapParam();
		root.putParam("id", 1);
		root.putParam("jsonrpc", "2.0");
		root.putParam("method", "deal_request");
		
		HashMapParam params = new HashMapParam();
		params.putParam("auth_id", HttpsMtscylla.getInstance().getAuthid());
		params.putParam("auth_need", "false");
		
		try {
			if(!TextUtils.isEmpty(data))
				params.putParam("txt", new String(Base64.encode(data.getBytes(), Base64.NO_WRAP), "UTF-8").trim());//base64
		} catch (UnsupportedEncodingException e) {
		 
			e.printStackTrace();
		}
		
		params.putMultiParam(nlpParam);
		String appid = params.getString("appid");
		String url = params.getString("url");
		String svc = params.getString("svc");
		String time_out = params.getString("time_out");
		if(!TextUtils.isEmpty(time_out)) {
			try {
				// Seconds, possibly fractional: "1.5" becomes 1500 ms; an unparsable value keeps
				// the previous timeout.
				timeOut = (int)(Float.valueOf(time_out) * 1000); // 秒
			} catch(NumberFormatException e) {
				Logs.e(TAG, e.getMessage());
			}
		}
		// Any missing field stops the request and reports 10106 with no network call.
		if(TextUtils.isEmpty(url)
				|| TextUtils.isEmpty(svc)
				|| TextUtils.isEmpty(appid)
				|| TextUtils.isEmpty(data)) {
			
			if( null != iscymtListener)
				iscymtListener.onScymtResult("", 10106);
			Logs.d(TAG, "param is invalid, url = "
						+ url
						+ ", appid = "
						+ appid
						+ " , svc = "
						+ svc
						+ " , text = "
						+ data);
			return;
		}
		
		if(!url.contains("http"))
			url = transferProtocol + url;
		
		if(!url.contains("nlp"))
			url += "/nlp/";
			
		// url 由请求直接使用，从参数中去掉
		params.remove("url");
		root.putParam("params", params);
		final String dstUrl = url;
		String json = root.toJsonString();
		
		Logs.d(TAG, "url = " + dstUrl);
		Logs.d(TAG, "data = " + json);
		
		executeAsyncRequest(dstUrl, timeOut,json, new NetWorkerCallback() {
			
			@Override
			public void onResult(String result) {

				// With no listener the reply is ignored and code is not filled.
				if(null != iscymtListener) {
					String updateResult = result;
					int errcode = handleErrorCode(updateResult);
					String ism_result = "";
					if(null != code)							
						code[0] = errcode;
					Logs.d(TAG, "result_json is " + updateResult);
					
					if(errcode != 0) {
						iscymtListener.onScymtResult("", errcode);
						return;
					}
					
					// A reply lacking result.ism_result still reports success, with an empty text.
					try {
						JSONObject result_json = new JSONObject(updateResult);
						JSONObject job = result_json.getJSONObject("result");
						ism_result = job.getString("ism_result");
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
					Logs.e("NLPJSON", ism_result);
					iscymtListener.onScymtResult(ism_result, 0);
				}
			}
			
			@Override
			public void onFailed(Exception e) {
				// Turns the failure into a code and passes it to the listener.
				handleException(e, iscymtListener);
			}
		});
	}
	
	public void setTimeout(int timeout){
		
		this.timeOut = timeout;
	}
}
