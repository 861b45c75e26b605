/*
 * Runs a text-to-speech session as a series of JSON-RPC "deal_request" posts to one HTTP endpoint.
 * sessionBegin sends an "ssb" handshake and returns the session id. TextPut sends base64 text with
 * "txtw", AudioGet polls "grs" for base64 audio, and sessionEnd sends "sse". sessionBegin must
 * succeed first, because it fills mSessionBeginParam, mUrl and timeOut, which every later call
 * reads for svc, appid, the endpoint and the timeout. Results come back through single-slot int
 * arrays, listener callbacks, or both.
 */
package com.iflytek.aipsdk.httpsmt.networker;

import android.text.TextUtils;
import android.util.Base64;

import com.iflytek.aipsdk.httpsmt.HttpsMtscylla;
import com.iflytek.aipsdk.httpsmt.ISCYMTListener;
import com.iflytek.aipsdk.param.HashMapParam;
import com.iflytek.util.Logs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TtsNetWorker extends NetWorker {

	private String mUrl;
	private String mAuthid;
	private String mPrivateKey;
	private String mCsid;
	private String mBusid;
	private HashMapParam mSessionBeginParam;
	private final static String TAG = "TtsNetWorker";
	private int timeOut = 0;
	private String sessionBeginStr;

	public TtsNetWorker() {
	}

	/**
	 * On each validation failure it returns "" with ecode[0] set: 10106 for empty or incomplete
	 * input, 10107 for an unsupported aue and 111 for a malformed url. On success it returns
	 * result.sid from the response.
	 */
	public String sessionBegin(String sessionBeginStr, final int[] ecode, final ISCYMTListener listener) {

		String sid = "";
		// 判断参数的合法性
		if (TextUtils.isEmpty(sessionBeginStr)) {

			ecode[0] = 10106;
			if (null != listener) {
				listener.onScymtResult(sid, ecode[0]);
			}
			return sid;
		}

		this.sessionBeginStr = sessionBeginStr;

		HashMapParam params = new HashMapParam();
		params.putParam("id", 1);
		params.putParam("jsonrpc", "2.0");
		params.putParam("method", "deal_request");

		mSessionBeginParam = new HashMapParam();
		mSessionBeginParam.putParam("auth_id", getAuthid());
		mSessionBeginParam.putParam("auth_need", "false");
		mSessionBeginParam.putParam("cmd", "ssb");
		mSessionBeginParam.putParam("private_key", getPrivateKey());

		// The substring runs from "extend_params" through the last "}". For example,
		// "svc=tts,extend_params={a:1}" yields "extend_params={a:1}", which leaves "svc=tts," for
		// the other keys and stores "{a:1}" as the value.
		if (this.sessionBeginStr.contains("extend_params")) {

			// 从sessionBeginStr取出extend_params子串。
			String extendParamStr = this.sessionBeginStr.substring(
					this.sessionBeginStr.indexOf("extend_params"),
					this.sessionBeginStr.lastIndexOf("}") + 1);

			// 此时str为剩下的子串
			String str = this.sessionBeginStr.replace(extendParamStr, "");

			// 如果包含引号替为转义符
			if (extendParamStr.contains("\"") && !extendParamStr.contains("\\")) {
				// Quotes are escaped only when no backslash is present, so input that is already
				// escaped is not escaped twice.
				extendParamStr = extendParamStr.replace("\"", "\\\"");
			}
			mSessionBeginParam.putParam("extend_params",
					extendParamStr.substring(extendParamStr.indexOf("{")));

			// Only the remainder is split into keys, so the extend_params object is kept whole
			// instead of being parsed as separate parameters.
			mSessionBeginParam.putMultiParam(str);
		} else {
			mSessionBeginParam.putMultiParam(this.sessionBeginStr);
		}

		String appid = mSessionBeginParam.getString("appid");
		mUrl = mSessionBeginParam.getString("url");
		String svc = mSessionBeginParam.getString("svc");
		String aue = mSessionBeginParam.getString("aue");

		// 参数检查
		if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(svc) || TextUtils.isEmpty(appid)) {
			ecode[0] = 10106;
			if (null != listener) {
				listener.onScymtResult(sid, ecode[0]);
			}
			return sid;
		}

		// 判断aue参数的合法性和url的合法性
		if (!TextUtils.isEmpty(aue) && ((aue.equals("raw") || aue.equals("speex")
				|| aue.equals("speex-wb")))) {

			// 这里要通过mUrl去构造到正式合成引擎的url。
			if (!mUrl.contains("https://") && !mUrl.contains("http://")) {
				// transferProtocol comes from NetWorker and is added when the url has no scheme of
				// its own.
				mUrl = transferProtocol + mUrl;
			}
			try {
				URL url = new URL(mUrl);
				int port = url.getPort();
				mUrl = url.getProtocol() + "://" + url.getHost() + ((-1 == port) ? "" : (":" + port)) + "/tts/";
			} catch (MalformedURLException e) {
				ecode[0] = 111;
				if (null != listener) {
					listener.onScymtResult(sid, ecode[0]);
				}
				return sid;
			}

			// time_out is read as seconds, possibly fractional, so "2.5" becomes 2500 ms. A value
			// that fails to parse is logged and leaves the current timeOut in place.
			String timeOutStr = mSessionBeginParam.getString("time_out");
			if (!TextUtils.isEmpty(timeOutStr)) {
				try {
					// 这里要转成int类型,单位毫秒
					timeOut = (int) (Float.valueOf(timeOutStr) * 1000);
				} catch (NumberFormatException e) {
					Logs.e(TAG, e.getMessage());
				}
			}
		} else {
			ecode[0] = 10107;
			if (null != listener) {
				listener.onScymtResult(sid, ecode[0]);
			}
			return sid;
		}

		mSessionBeginParam.putParam("syncid", 0);
		// 对于TTS的cloneParam需要去掉url和time_out参数
		HashMapParam paramsClone = mSessionBeginParam.clone();
		paramsClone.remove("url");
		paramsClone.remove("time_out");
		// 走通知网络连接接口请求,ssb握手请求
		params.putParam("params", paramsClone);

		String jsonStr = params.toJsonString();
		try {
			String result = executeSyncRequest(mUrl, timeOut, jsonStr);
			// The sid is parsed only when handleErrorCode reports 0. Otherwise the listener gets
			// an empty sid with the error code.
			ecode[0] = handleErrorCode(result);
			try {
				if (ecode[0] == 0) {
					JSONObject obj = new JSONObject(result);
					JSONObject resultObj = obj.getJSONObject("result");
					sid = resultObj.getString("sid");
				}

				if (null != listener) {
					listener.onScymtResult(sid, ecode[0]);
				}

			} catch (JSONException e) {
				// A response without result.sid counts as a parameter error, and the sid stays "".
				ecode[0] = 10106;
				e.printStackTrace();
				if (null != listener) {
					listener.onScymtResult(sid, ecode[0]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a network failure the code comes from handleException, and the listener is handed
			// to it instead of being called here.
			ecode[0] = handleException(e, listener);
			return sid;
		}
		return sid;
	}

	/**
	 * This call is asynchronous and returns at once. The listener later gets an empty sid with the
	 * code from the response, or is passed to handleException on failure.
	 */
	public void TextPut(final String sid, String str, final int params, byte[] data, final ISCYMTListener iscymtListener) {

		HashMapParam mainParam = new HashMapParam();
		mainParam.putParam("id", 1);
		mainParam.putParam("jsonrpc", "2.0");
		mainParam.putParam("method", "deal_request");

		HashMapParam request_param = new HashMapParam();
		request_param.putParam("auth_id", getAuthid());
		request_param.putParam("appid", mSessionBeginParam.getString("appid"));
		request_param.putParam("auth_need", "false");
		request_param.putParam("cmd", "txtw");
		// The text is encoded with the platform default charset. NO_WRAP keeps the base64 on one
		// line inside the JSON.
		request_param.putParam("data", new String(Base64.encode(str.getBytes(), Base64.NO_WRAP)).trim());// 源文本
		request_param.putParam("sid", sid);
		request_param.putParam("svc", mSessionBeginParam.getString("svc"));
		mainParam.putParam("params", request_param);

		String jsonStr = mainParam.toJsonString();

		executeAsyncRequest(mUrl, timeOut, jsonStr, new NetWorkerCallback() {
			@Override
			public void onResult(String result) {
				int ecode = handleErrorCode(result);
				if (null != iscymtListener) {
					iscymtListener.onScymtResult("", ecode);
				}
			}

			@Override
			public void onFailed(Exception e) {
				handleException(e, iscymtListener);
			}

		});

	}

	/**
	 * The call is synchronous and fills the single-slot arrays ecode, ttsStatus and newpos.
	 * audioData is the caller's output buffer.
	 */
	public void AudioGet(final String sid, byte[] audioData, int[] newpos, int[] ttsStatus, int[] ecode,
			byte[] requestInfo, final ISCYMTListener iscymtListener) {

		// 通知网络连接
		HashMapParam mainParam = new HashMapParam();
		mainParam.putParam("id", 1);
		mainParam.putParam("jsonrpc", "2.0");
		mainParam.putParam("method", "deal_request");

		HashMapParam request_param = new HashMapParam();
		// The auth_id here comes from the HttpsMtscylla instance rather than this object's
		// mAuthid.
		request_param.putParam("auth_id", HttpsMtscylla.getInstance().getAuthid());
		request_param.putParam("cmd", "grs");
		request_param.putParam("sid", sid);
		request_param.putParam("svc", mSessionBeginParam.getString("svc"));
		request_param.putParam("appid", mSessionBeginParam.getString("appid"));
		mainParam.putParam("params", request_param);

		String jsonStr = mainParam.toJsonString();
		String audioStr = "";

		try {

			audioStr = executeSyncRequest(mUrl, timeOut, jsonStr);

		} catch (IOException e) {
			e.printStackTrace();
			ecode[0] = handleException(e, null);
			return;
		}

		// ecode[0] first takes the envelope's code and is then overwritten by result.ret when a
		// result object is present.
		ecode[0] = handleErrorCode(audioStr);

		JSONObject jsonObj = null;
		JSONObject voiceResultObj = null;
		try {
			jsonObj = new JSONObject(audioStr);
			if (jsonObj.has("result")) {
				voiceResultObj = jsonObj.getJSONObject("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// When the body has no result object, or is not JSON, ttsStatus and newpos are left
		// unchanged.
		if (jsonObj != null && voiceResultObj != null) {

			// optInt yields 0 when a key is missing.
			ttsStatus[0] = voiceResultObj.optInt("ttsStatus");
			ecode[0] = voiceResultObj.optInt("ret");

			String dataStr = voiceResultObj.optString("data");
			byte[] audioDataByte = Base64.decode(dataStr, Base64.NO_WRAP);
			// The copy is clipped to the buffer. For example, 5000 decoded bytes into a 4096-byte
			// buffer give newpos[0] = 4096, and the last 904 bytes are dropped after the log line
			// below.
			newpos[0] = Math.min(audioDataByte.length, audioData.length);
			if (audioDataByte.length > audioData.length) {
				Logs.e(TAG, "audio data length " + audioDataByte.length + " exceeds buffer size " + audioData.length);
			}
			System.arraycopy(audioDataByte, 0, audioData, 0, newpos[0]);

		}

	}

	/**
	 * 结束当前会话
	 */
	public void sessionEnd(final String sid, final ISCYMTListener iscymtListener) {

		// 通知网络连接
		HashMapParam mainParam = new HashMapParam();
		mainParam.putParam("id", 1);
		mainParam.putParam("jsonrpc", "2.0");
		mainParam.putParam("method", "deal_request");

		// This sends "sse" for the given sid asynchronously, and the result reaches the listener
		// just as in TextPut.
		HashMapParam requestParam = new HashMapParam();
		requestParam.putParam("auth_id", HttpsMtscylla.getInstance().getAuthid());
		requestParam.putParam("cmd", "sse");
		requestParam.putParam("sid", sid);
		requestParam.putParam("svc", mSessionBeginParam.getString("svc"));
		requestParam.putParam("appid", mSessionBeginParam.getString("appid"));
		mainParam.putParam("params", requestParam);

		String jsonStr = mainParam.toJsonString();

		executeAsyncRequest(mUrl, timeOut, jsonStr, new NetWorkerCallback() {

			@Override
			public void onResult(String result) {
				int ecode = handleErrorCode(result);
				if (null != iscymtListener) {
					iscymtListener.onScymtResult("", ecode);
				}
			}

			@Override
			public void onFailed(Exception e) {
				handleException(e, iscymtListener);
			}
		});

	}

	public String getAuthid() {
		return mAuthid;
	}

	public void setAuthid(String authid) {
		this.mAuthid = authid;
	}

	public String getPrivateKey() {
		return mPrivateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.mPrivateKey = privateKey;
	}

	public String getCsid() {
		return mCsid;
	}

	public void setCsid(String csid) {
		this.mCsid = csid;
	}

	public String getBusid() {
		return mBusid;
	}

	public void setBusid(String mBusid) {
		this.mBusid = mBusid;
	}

	/**
	 * The value is in milliseconds. A later sessionBegin with a parsable time_out replaces it.
	 */
	public void setTimeout(int timeout) {
		this.timeOut = timeout;

	}

}
