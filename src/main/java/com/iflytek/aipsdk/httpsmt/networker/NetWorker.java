/*
 * Sends JSON bodies as POST requests through one shared HTTP client and decodes each Base64 reply
 * body into a string, delivered by callback or as a return value. Subclasses build requests on
 * these two methods, take transferProtocol as the default scheme, and turn replies or failures
 * into numeric codes with handleErrorCode and handleException. The client's dispatcher is exposed
 * for queue size and cancelling pending work.
 */
package com.iflytek.aipsdk.httpsmt.networker;

import android.util.Base64;

import com.iflytek.aipsdk.httpnet.HttpNetClient;
import com.iflytek.aipsdk.httpnet.builder.Request;
import com.iflytek.aipsdk.httpnet.core.Response;
import com.iflytek.aipsdk.httpnet.core.call.Callback;
import com.iflytek.aipsdk.httpnet.core.io.JsonContent;
import com.iflytek.aipsdk.httpsmt.IListener;
import com.iflytek.aipsdk.httpsmt.ISCYMTAudioWriteListener;
import com.iflytek.aipsdk.httpsmt.ISCYMTListener;
import com.iflytek.util.Logs;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorker implements INetWorker	{
	
    private static final String TAG = "HttpsMtscylla";
    
    public static final String HOST_HTTPS = "https://";  
    public static final String HOST_HTTP = "http://";  
   
    /**
     * Scheme that subclasses prefix to URLs lacking one; HTTPS unless setEnableSSL(false) is
     * called.
     */
    protected String transferProtocol = HOST_HTTPS;
	
	protected HttpNetClient mHttpNetClient;
	
	public NetWorker(){
		mHttpNetClient = new HttpNetClient();
	}
	
	@Override
	public void executeAsyncRequest(String url, int timeout, String body, final NetWorkerCallback callback) {
		
		Request request = new Request.Builder().url(url).timeout(timeout)
				.content(new JsonContent(body)).method("POST").build();
		
		mHttpNetClient.newCall(request).execute(new Callback() {
			
			@Override
			public void onResponse(Response response) {
				
				// Stays empty when there is no body or it is not valid Base64, so the callback
				// always gets a non-null string.
				String result = "";
				if(null != response && null != response.getBody()){
					try	{
						// Decoded bytes become text with the platform default charset.
						result = new String(Base64.decode(response.getBody().getBytes(), Base64.NO_WRAP));
					} catch (IllegalArgumentException e) {
						Logs.e(TAG, e.getMessage() + "__response body=" +
								response.getBody());
						e.printStackTrace();
					}
				}
				if(callback != null)
					callback.onResult(result);
			}
			
			@Override
			public void onFailure(Exception e) {
				
				if(callback != null)
					callback.onFailed(e);
			}
		});
	}

	@Override
	public String executeSyncRequest(String url, int timeout, String body) throws IOException {
		
		Request request = new Request.Builder().url(url).timeout(timeout)
				.content(new JsonContent(body)).method("POST").build();
		
		Response response = mHttpNetClient.newCall(request).execute();
		
		// Same decoding as the async path: a missing or malformed body yields an empty string, not
		// an exception.
		if(null != response && null != response.getBody()){
			try	{
				return new String(Base64.decode(response.getBody().getBytes(), Base64.NO_WRAP));
			} catch (IllegalArgumentException e) {
				Logs.e(TAG, e.getMessage() + "__response body=" +
						response.getBody());
			    e.printStackTrace();
			}
		}
			    
		return "";
	}
	
	protected int getQueueSize(){
		
		return mHttpNetClient.dispatcher().getRequestSize();
	}
	
	protected List<Runnable> cancelAll(){
		
		return mHttpNetClient.dispatcher().cancelAll();
	}
	
	/**
	 * Maps a failure to a code, logs it and reports it with an empty result to a listener of
	 * either known kind. Order matters: ConnectException is a SocketException and all earlier
	 * types are IOExceptions, so the specific checks must come before the general ones.
	 */
	protected int handleException(Exception e, IListener listener) {
		
		String msg;
		int ret;
		if (e instanceof SocketTimeoutException) {
			msg = e.getMessage();
			ret = 10114;
		} else if (e instanceof ConnectException) {
			msg = e.getMessage();
			ret = 10202;
		} else if (e instanceof SocketException) {
			msg = e.getMessage();
			ret = 10202;
		} else if (e instanceof SSLHandshakeException) {
			msg = e.getMessage();
			ret = 10221; // 证书验证不通过
		} else if (e instanceof UnknownHostException) {
			msg = e.getMessage();
			ret = 111;
		} else if (e instanceof IOException) {
			msg = e.getMessage();
			ret = 10202;
		} else {
			msg = e.getMessage();
			ret = 10106;
		}
		
		Logs.e(TAG, "onFailure " + msg);
		if (listener != null) {
			if (listener instanceof ISCYMTListener)
				((ISCYMTListener) listener).onScymtResult("", ret);
			if (listener instanceof ISCYMTAudioWriteListener)
				((ISCYMTAudioWriteListener) listener).onScymtAudioWriteResult("", ret, 0, 0);
		}
		return ret;
	}
	
	/**
	 * Reads the code from result.ret, else error.data.errno, else a top-level ret, else 0; an
	 * error object without data also gives 0. For example {"result":{"ret":0}} gives 0, while
	 * unparsable text or a missing key gives 10106.
	 */
	protected int handleErrorCode(String updateResult) {
		int errcode = 0;
		try {
			JSONObject job = new JSONObject(updateResult);
			if (job.has("result")) {
				job = job.getJSONObject("result");
				errcode = job.getInt("ret");
			} else if (job.has("error")) {
				job = job.getJSONObject("error");
				if(job.has("data")){
					job = job.getJSONObject("data");
					errcode = job.getInt("errno");						
				}
			} else if (job.has("ret")) {
				errcode = job.getInt("ret");				
			}
		} catch (JSONException e) {
			errcode = 10106;
			e.printStackTrace();
		}

		return errcode;
	}
	
	/**
	 * Only affects URLs that do not already contain "http".
	 */
	public void setEnableSSL(boolean isSSL) {
		if(isSSL)
			transferProtocol = HOST_HTTPS;
		else
			transferProtocol = HOST_HTTP;
	}
}
