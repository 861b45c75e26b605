/*
 * Runs a speech-recognition session over HTTP JSON-RPC. sessionBegin checks the caller's JSON
 * parameters, settles the server URL and timeout, and gets a session id. audioWrite queues audio
 * chunks, and a background worker thread started by the constructor drains the queue and uploads
 * each chunk through executeAudioWrite. getResult and sessionEnd send the fetch-result and
 * end-session requests to the same URL, so sessionBegin must succeed before any of them. A shared
 * volatile flag stops uploading; it is set on the first upload failure, on recStatus 5, and by
 * getResult and sessionEnd, and only a successful sessionBegin clears it.
 */
package com.iflytek.aipsdk.httpsmt.networker;

import android.text.TextUtils;
import android.util.Base64;

import com.iflytek.aipsdk.httpsmt.HttpsMtscylla;
import com.iflytek.aipsdk.httpsmt.IListener;
import com.iflytek.aipsdk.httpsmt.ISCYMTAudioWriteListener;
import com.iflytek.aipsdk.httpsmt.ISCYMTListener;
import com.iflytek.aipsdk.param.HashMapParam;
import com.iflytek.util.Logs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class RecNetWoker extends NetWorker {
	private static final String TAG = "HttpsMtscylla";
	/**
	 * Request timeout in milliseconds for begin, write and end requests. sessionBegin can
	 * overwrite it from time_out, and setTimeout can set it directly.
	 */
	private int timeOut = 10000;
	private String mAuthid;
	private String mUrl;
	private String mCsid;
	private String mBusid;
	private String mPrivateKey;
	/**
	 * Sync id counter shared by every request in a session. sessionBegin resets it to 0 on
	 * success, so the first audio write sends 1. Each later write, grs and sse request takes the
	 * next value through nextSyncId.
	 */
	private volatile int mSyncId;
	/**
	 * Once set, audioWrite drops new chunks and executeAudioWrite sends nothing. Only a successful
	 * sessionBegin sets it back to false.
	 */
	private volatile boolean audioWriteErrorCallBackFlag;
	private HashMapParam mSessionBeginParam;
	private HashMapParam mFormatParam;
	private HashMapParam hashParam;
	/**
	 * Raw session-begin JSON text. getWriteAudioParam parses it again for every audio write, so
	 * write requests carry the same session parameters.
	 */
	private String sessionBeginStr;
	private long callBackTime;

	/**
	 * Unbounded hand-off queue. audioWrite is the producer and the worker thread is the consumer.
	 * It is cleared on a successful begin, on upload errors, on recStatus 5 and on sessionEnd,
	 * which discards any chunks not yet sent.
	 */
	private LinkedBlockingQueue<RequestBody> mRequestBodies = new LinkedBlockingQueue<RequestBody>();
	private final WorkerThread mWorkerThread = new WorkerThread(
			this.mRequestBodies);

	/**
	 * The worker thread starts here, so each instance owns one upload thread for its whole
	 * lifetime.
	 */
	public RecNetWoker() {
		this.mWorkerThread.startWorker();
	}
	
	/**
	 * One queued upload: session id, audio status, audio bytes and the listener that receives that
	 * upload's result.
	 */
	public class RequestBody {
		String sid;
		int audioStatus;
		byte[] audioData;
		IListener mIListener;

		public RequestBody(String sid, int audioStatus, byte[] audioData,
				IListener mIListener) {
			super();
			this.sid = sid;
			this.audioStatus = audioStatus;
			this.audioData = audioData;
			this.mIListener = mIListener;
		}
	}

	/**
	 * Consumer loop that sends queued bodies in order. It merges runs of status-2 chunks so fewer
	 * requests are made.
	 */
	private class WorkerThread implements Runnable {
		Thread mWorkerThread;
		int updatelength = 0;
		/**
		 * Maximum number of extra status-2 chunks folded into one upload. With the default 7, at
		 * most 8 chunks go out in a single request.
		 */
		private int mUploadMergeTimeLimit = 7;
		private boolean isRunning;
		LinkedBlockingQueue<RequestBody> mRequestBodies;

		List<RequestBody> curRequestBody;

		WorkerThread(LinkedBlockingQueue<RequestBody> mRequestBodies) {
			this.mRequestBodies = mRequestBodies;
			this.curRequestBody = new ArrayList<RequestBody>();
		}

		public synchronized void startWorker() {
			this.isRunning = true;
			this.mWorkerThread = new Thread(this);
			this.mWorkerThread.start();
		}

		@Override
		public void run() {
			// take() blocks until a body arrives. An interrupt is printed and the loop goes on, so
			// the thread runs while isRunning is true.
			while (this.isRunning) {
				try {
					RequestBody body = this.mRequestBodies.take();
					// Any status other than 2 is sent on its own right away and is never merged.
					if (body.audioStatus != 2) {
						RecNetWoker.this.executeAudioWrite(body);
						Logs.d(TAG,
								"WorkerThread | executeAudioWrite = "
										+ body.audioStatus + " ,audioData length="
										+ body.audioData.length);
						continue;
					} else {
						// 优先合并上传
						byte[] audioData = body.audioData;
						RequestBody mergedBody = null;
						// Merging stops at the first queued body that is not status 2, or once the
						// limit is reached. Example: A is taken and B, C (status 2) are queued;
						// audioData becomes A+B+C.
						while ((this.mRequestBodies.peek() != null)
								&& (this.mRequestBodies.peek().audioStatus == 2)
								&& (updatelength < mUploadMergeTimeLimit)) {
							mergedBody = this.mRequestBodies.take();
							audioData = RecNetWoker.this.byteMerger(audioData,
									mergedBody.audioData);
							++updatelength;
						}
						// The counter is reset so every merge run starts again at zero.
						updatelength = 0;
						Logs.d(TAG, "WorkerThread | audio merge complete "
								+ (audioData == null ? 0 : audioData.length));
						// If nothing was merged, the original body is sent unchanged.
						if (mergedBody == null) {
							RecNetWoker.this.executeAudioWrite(body);
							Logs.d(TAG, "WorkerThread | executeAudioWrite = "
									+ body.audioStatus + " ,audioData length="
									+ body.audioData.length);
						} else {
							// The merged bytes go out under the last merged body's sid, status and
							// listener, so only that listener receives the result. A's own
							// listener is not called.
							mergedBody.audioData = audioData;
							RecNetWoker.this.executeAudioWrite(mergedBody);
							Logs.d(TAG,
									"WorkerThread | execute merge AudioWrite = "
											+ mergedBody.audioStatus
											+ " ,audioData length="
											+ mergedBody.audioData.length);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					continue;
				}
			}
		}

		public void setUploadMergeTimeLimit(int limit) {
			this.mUploadMergeTimeLimit = limit;
		}
	}

	/**
	 * Passes the new merge limit to the running worker. The worker reads it on each merge check,
	 * so the change applies to the next run.
	 */
	public void setUploadMergeTimeLimit(int limit) {
		if (this.mWorkerThread != null) {
			this.mWorkerThread.setUploadMergeTimeLimit(limit);
		}
	}

	/**
	 * session_begin 会话开始请求，成功后返回会话ID，用于该次语音识别。
	 * 
	 * @param session_begin_params
	 *            String类型的Json串，语音识别开始的参数
	 * @param error_code
	 *            int数组，至少1个元素，第一个元素用来间接返回会话的错误码。
	 * @param listener
	 *            会话开始结果回调
	 * @return 会话ID，失败时返回空串。
	 */
	public String sessionBegin(String session_begin_params, int[] error_code,
			ISCYMTListener listener) {
		Logs.d(TAG, "session begin | init params" + session_begin_params);
		if (TextUtils.isEmpty(session_begin_params)) {
			// error_code is written whether or not a listener is given.
			error_code[0] = 10106;
			if (listener != null) {
				listener.onScymtResult("", 10106);
			}
			return "";
		}
		// The raw text is kept for later audio writes before any checks below pass. A failed begin
		// still replaces the previous session's parameters.
		sessionBeginStr = session_begin_params;
		HashMapParam hashParam = new HashMapParam();
		hashParam.putParam("id", 1);
		hashParam.putParam("jsonrpc", "2.0");
		hashParam.putParam("method", "deal_request");
		mSessionBeginParam = new HashMapParam();
		mSessionBeginParam.putParam("auth_id", getAuthid());
		mSessionBeginParam.putParam("auth_need", "false");
		mSessionBeginParam.putParam("cmd", "ssb");
		mSessionBeginParam.putParam("private_key", getPrivateKey());
		mSessionBeginParam.putParam("csid", getCsid());
		mSessionBeginParam.putParam("busid", getBusid());
		// The slice from the extend_params key through the last "}" is taken out of the base text.
		// Only the part from its first "{" is stored as an extend_params string value, and the
		// remaining base text is parsed as ordinary parameters.
		if(sessionBeginStr.contains("extend_params")){
			int index= sessionBeginStr.indexOf("extend_params");
			int lastIndex = sessionBeginStr.lastIndexOf("}")+1;
			String extendStr = sessionBeginStr.substring(index, lastIndex);
			String baseStr = sessionBeginStr.replace(extendStr, "");
			String extendstr = extendStr;				
			// Quotes are escaped only when the slice holds no backslash yet. Example: {"k":"v"}
			// becomes {\"k\":\"v\"}. A slice that is already escaped is left as is.
			if(extendstr.contains("\"")&&(!extendstr.contains("\\"))){
				extendstr = extendstr.replace("\"", "\\\"");				
			}			
			extendstr = extendstr.substring(extendstr.indexOf("{"));
			mSessionBeginParam.putParam("extend_params", extendstr);
			mSessionBeginParam.putMultiParam(baseStr);
		}else{
			mSessionBeginParam.putMultiParam(sessionBeginStr);			
		}
		// The values read from the parsed parameters drive validation. url, svc and appid must all
		// be present or error 10106 is returned.
		String appid = mSessionBeginParam.getString("appid");
		mUrl = mSessionBeginParam.getString("url");
		String svc = mSessionBeginParam.getString("svc");
		String aue = mSessionBeginParam.getString("aue");		
		if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(svc) || TextUtils.isEmpty(appid)) {
			error_code[0] = 10106;
			if (listener != null) {
				listener.onScymtResult("", 10106);
			}
			Logs.d(TAG, "param is invalid, url = " + mUrl +", appid = "+appid +" , svc = "+ svc);
			return "";
		}
		// aue must be exactly raw, speex or speex-wb. Any other value, or a missing one, gives
		// error 10107.
		if(TextUtils.isEmpty(aue) || ! (aue.equals("raw") || aue.equals("speex") || aue.equals("speex-wb") )){
			error_code[0] = 10107;
			if (listener != null) {
				listener.onScymtResult("", 10107);
			}
			Logs.d(TAG, "aue param invalid, aue = "+ aue);
			return "";
		}
		
		// sdk内部加入http://
		if (!mUrl.contains("https://") && !mUrl.contains("http://")) {
			// A URL without a scheme gets the inherited transferProtocol prefix before it is
			// checked.
			mUrl = transferProtocol + mUrl;
		}     
         /* 判断server_url是否是一个合法的URL */
        try {
        	new URL(mUrl);
        } catch (MalformedURLException e) {
            Logs.e(TAG, "server_url_ is invalid url ="+mUrl);
            error_code[0] = 111;
            if (listener != null) {
				listener.onScymtResult("", 111);
			}
            return "";
        }		
        // Any URL that does not already contain "iat" anywhere gets "/iat/" appended. Example:
        // host:80 becomes host:80/iat/.
        if(!mUrl.contains("iat")){
        	mUrl = mUrl + "/iat/";
        }
        Logs.d(TAG, "session begin | url=" + mUrl);
		String time_out_str = mSessionBeginParam.getString("time_out");
		if(!TextUtils.isEmpty(time_out_str)){
			try {
				// time_out is given in seconds and may be fractional. Example: "2.5" gives 2500
				// ms. Text that is not a number is logged and the previous timeOut is kept.
				timeOut = (int)(Float.valueOf(time_out_str)*1000);
			} catch (NumberFormatException e) {
				Logs.e(TAG, e.getMessage());
			}
		}		
		Logs.d(TAG, "session begin | time_out = "
				+ (time_out_str == null ? timeOut : time_out_str + " * 1000 =" + timeOut));
		// The begin request always carries syncid 0, and the reset counter matches that on
		// success.
		mSessionBeginParam.putParam("syncid", 0);
		// The request uses a copy with url and time_out removed. Those settings stay local, while
		// mSessionBeginParam keeps them for getResult and sessionEnd.
		HashMapParam m_http_session_begin_param_element = mSessionBeginParam.clone();
		m_http_session_begin_param_element.remove("url");
		m_http_session_begin_param_element.remove("time_out");
		hashParam.putParam("params", m_http_session_begin_param_element);
		String data = hashParam.toJsonString();
		// 日志中不输出private_key
		String privateKey = getPrivateKey();
		Logs.d(TAG, "session begin | data ="
				+ (TextUtils.isEmpty(privateKey) ? data : data.replace(privateKey, "***")));
		
		try {
			String sid = "";
			String result_json = executeSyncRequest(mUrl, timeOut, data);
			Logs.d(TAG, "session begin | result_json is " + result_json);
			try {
				// A nonzero code from handleErrorCode skips sid parsing, and the listener still
				// gets that code with an empty sid.
				error_code[0] = handleErrorCode(result_json);
				if (error_code[0] == 0) {
					JSONObject result = new JSONObject(result_json).getJSONObject("result");
					sid = result.getString("sid");
					// The counter, the stop flag and the queue are reset only after the server
					// returns a sid, so a failed begin leaves the old session state unchanged.
					mSyncId = 0;
					this.audioWriteErrorCallBackFlag = false;
					this.mRequestBodies.clear();
				}
				if (listener != null) {
					listener.onScymtResult(sid, error_code[0]);
				}
			} catch (JSONException e) {
				error_code[0] = 10106;
				e.printStackTrace();
				return "";
			}			
			return sid;
		} catch (IOException e) {
			e.printStackTrace();
			// On a network failure, handleException's return value becomes the error code and ""
			// is returned.
			error_code[0] = handleException(e, listener);
		}
		return "";
	}


	private String getWriteAudioParam(String sessionId, int syncId,
			int audioStatus, byte[] audioData) {
		// The JSON-RPC envelope (id 2) is built once and reused. Only its params entry is replaced
		// on each write.
		if (this.hashParam == null) {
			this.hashParam = new HashMapParam();
			this.hashParam.putParam("id", 2);
			this.hashParam.putParam("jsonrpc", "2.0");
			this.hashParam.putParam("method", "deal_request");
		}
		// mFormatParam is reused and cleared each time, so no key from the previous write carries
		// over.
		if(mFormatParam ==null){
			mFormatParam = new HashMapParam();
		}else{
			mFormatParam.clear();
		}
		if(sessionBeginStr.contains("extend_params")){
			int index= sessionBeginStr.indexOf("extend_params");
			int lastIndex = sessionBeginStr.lastIndexOf("}")+1;
			String extendStr = sessionBeginStr.substring(index, lastIndex);
			String baseStr = sessionBeginStr.replace(extendStr, "");
			
			String extendstr = extendStr;				
			if(extendstr.contains("\"")&&(!extendstr.contains("\\"))){
				extendstr = extendstr.replace("\"", "\\\"");				
			}			
			extendstr = extendstr.substring(extendstr.indexOf("{"));
			mFormatParam.putParam("extend_params", extendstr);
			mFormatParam.putMultiParam(baseStr);
		}else{
			mFormatParam.putMultiParam(sessionBeginStr);			
		}
		mFormatParam.putParam("auth_id", getAuthid());
		mFormatParam.putParam("auth_need", "false");
		mFormatParam.putParam("cmd", "auw");
		mFormatParam.putParam("sid", sessionId);
		mFormatParam.putParam("csid", getCsid());
		mFormatParam.putParam("busid", getBusid());		
		// Each write sends the sync id chosen by the caller. executeAudioWrite passes nextSyncId,
		// so ids rise across uploads.
		mFormatParam.putParam("syncid", syncId);
		mFormatParam.putParam("audioStatus", ""+audioStatus);
		// The audio is Base64-encoded without line breaks and sent as text. audioStatus is sent as
		// a string, not a number.
		mFormatParam.putParam("data", (new String(
				Base64.encode(audioData, Base64.NO_WRAP))).trim());
		
		// These begin-time settings come from sessionBeginStr but are removed here, so they are
		// not sent with each audio chunk.
		mFormatParam.remove("time_out");
		mFormatParam.remove("url");
		mFormatParam.remove("aue");
		mFormatParam.remove("auf");
		this.hashParam.putParam("params", mFormatParam);
		return this.hashParam.toJsonString();
	}

	public void audioWrite(String sessionId, int audioStatus, byte[] audioData,
			IListener listener) {
		// After the stop flag is set, chunks are dropped without any callback.
		if (!this.audioWriteErrorCallBackFlag) {
			RequestBody mRequestBody = new RequestBody(sessionId, audioStatus,
					audioData, listener);
			this.mRequestBodies.add(mRequestBody);
		}
	}

	/**
	 * synchronized makes the increment atomic across the caller threads and the worker thread.
	 */
	private synchronized int nextSyncId() {
		return ++mSyncId;
	}

	public void executeAudioWrite(RequestBody body) {
		// The flag is checked again here because it may have been set after this body was queued.
		if (!this.audioWriteErrorCallBackFlag) {
			int error;
			String data = getWriteAudioParam(body.sid, nextSyncId(),
					body.audioStatus, body.audioData);
			Logs.d(TAG, String.format(
					"audio_write_Ex | syncid is %d,audioStatus is %d,wavLen is %d",
					mSyncId, body.audioStatus, body.audioData.length));
			Logs.d(TAG, "audio_write_Ex | url =" + mUrl);
			Logs.d(TAG, "audio_write_Ex | data =" + data);

			String result_json = "";
			// The start time is taken before the request so the logs can report request and
			// listener durations.
			this.callBackTime = System.currentTimeMillis();
			try {
				result_json = executeSyncRequest(mUrl, timeOut, data);
			} catch (IOException e) {
				e.printStackTrace();
				// The check and the set happen inside one lock, so when several failures race only
				// the first one clears the queue and reaches handleException.
				synchronized (this) {
					if (this.audioWriteErrorCallBackFlag) {
						return;
					} else {
						this.audioWriteErrorCallBackFlag = true;
						this.mRequestBodies.clear();
						handleException(e, body.mIListener);
					}
				}

				return;
			}
			Logs.d(TAG, "audio_write_Ex | result_json is " + result_json);
			Logs.d(TAG, String.format("audio_write_Ex | [ %d ] time request %d", Thread.currentThread().getId(),
							System.currentTimeMillis() - this.callBackTime));
			this.callBackTime = System.currentTimeMillis();
			// A nonzero transport-level code stops uploads and notifies the listener once, with an
			// empty result and zero epStatus and recStatus.
			error = handleErrorCode(result_json);
			if (error != 0) {
				if (!this.audioWriteErrorCallBackFlag) {
					this.audioWriteErrorCallBackFlag = true;
					this.mRequestBodies.clear();
					if ((body.mIListener != null)
							&& (body.mIListener instanceof ISCYMTAudioWriteListener)) {
						((ISCYMTAudioWriteListener) body.mIListener)
								.onScymtAudioWriteResult("", error, 0, 0);
						Logs.d(TAG,
								String.format("audio_write_Ex | [ %d ] time listener after %d", Thread.currentThread().getId(),
										System.currentTimeMillis() - this.callBackTime));
					}
				}
				return;
			}
			JSONObject object = null;
			int recStatus = 0;
			int epStatus = 0;
			String result = "";
			try {
				object = new JSONObject(result_json);
				JSONObject result_info = null;
				if (object.has("result")) {
					result_info = object.getJSONObject("result");
				}
				if (object != null && result_info != null) {
					recStatus = result_info.optInt("recStatus");
					// On success, error is replaced by the server's ret field, which is what the
					// listener finally receives.
					error = result_info.optInt("ret");
					epStatus = result_info.optInt("epStatus");
					String temp_result = result_info.optString("result");
					JSONObject temp_ism_result = result_info.optJSONObject("ism_result");
					int remove_syncid = result_info.optInt("syncid");
					Logs.e(TAG,
							String.format(
									"audio_write_Ex | remove syncid = %d ,mRequestBodies size = %d",
									remove_syncid, mRequestBodies.size()));
					// An empty recognition text gives "" to the listener. Otherwise the text is
					// wrapped with sid, ed, pgs and bg, plus ism_result when it is present.
					if (TextUtils.isEmpty(temp_result)) {
						result = "";
					} else {
						HashMapParam param = new HashMapParam();
						param.putParam("result", temp_result);
						param.putParam("sid", body.sid);
						param.putParam("ed",
								result_info.optInt("ed"));
						param.putParam("pgs",
								result_info.optInt("pgs"));
						param.putParam("bg",
								result_info.optInt("bg"));
						if (temp_ism_result != null) {
							param.put("ism_result",
									temp_ism_result);
						}
						result = param.toJsonString();
						Logs.d(TAG, "audio_write_Ex | result is "
								+ result);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = "";
				recStatus = 0;
				error = 10106;
			}
			// recStatus为5时不再继续上传音频
			if (recStatus == 5) {
				this.audioWriteErrorCallBackFlag = true;
				this.mRequestBodies.clear();
			}
			// Only listeners that implement ISCYMTAudioWriteListener get write results. Other
			// IListener types get no callback.
			if (body.mIListener != null) {
				if ((body.mIListener instanceof ISCYMTAudioWriteListener)) {
					((ISCYMTAudioWriteListener) body.mIListener)
							.onScymtAudioWriteResult(result, error, epStatus,
									recStatus);
					Logs.d(TAG,
							String.format("audio_write_Ex | [ %d ] time listener after %d", Thread.currentThread().getId(),
									System.currentTimeMillis() - this.callBackTime));
				}
			}
		}
	}

	/**
	 * get_result 获取在线识别结果，写音频完毕后需要调用该接口来获取结果
	 * 
	 * @param sessionID
	 *            通过sessionBegin调用生成的sessionID
	 * @param status
	 *            int数组，第一个元素用来间接返回结果状态
	 * @param waitTime
	 *            请求超时时间，单位秒
	 * @param error_code
	 *            int数组，至少1个元素，第一个元素用来间接返回会话的错误码
	 * @return 识别结果的字符串，结果是标准的Json格式
	 */
	public String getResult(String sessionID, int[] status, int waitTime,
			int[] error_code) {
		// Fetching results stops further uploads. Chunks already queued are not cleared here, but
		// the worker skips them because of the flag.
		this.audioWriteErrorCallBackFlag = true;
		HashMapParam param = new HashMapParam();
		param.putParam("id", 3);
		param.putParam("jsonrpc", "2.0");
		param.putParam("method", "deal_request");
		HashMapParam param_element = new HashMapParam();
		param_element.putParam("auth_id", getAuthid());
		param_element.putParam("auth_need", "false");
		param_element.putParam("cmd", "grs");
		param_element.putParam("sid", sessionID);
		param_element.putParam("csid", getCsid());
		param_element.putParam("busid", getBusid());
		// Taking a sync id here also moves the counter past the last audio write.
		param_element.putParam("syncid", nextSyncId());
		param_element.putParam("svc", mSessionBeginParam.getString("svc"));
		param_element.putParam("appid", mSessionBeginParam.getString("appid"));
		// type defaults to 1 when sessionBegin's parameters did not set it. Reading
		// mSessionBeginParam requires an earlier sessionBegin call.
		param_element.putParam("type", mSessionBeginParam.getInt("type", 1));
		param_element.putParam("uid", mSessionBeginParam.getString("uid"));
		param_element.remove("url");
		param.putParam("params", param_element);
		String data = param.toJsonString();
		Logs.d(TAG, "get result | data =" + data);
		String result = "";
		String result_json = "";
		
		try {
			// waitTime is in seconds and is converted to milliseconds. It is used instead of
			// timeOut for this request only.
			result_json = executeSyncRequest(mUrl, waitTime * 1000, data);
			error_code[0] = handleErrorCode(result_json);
		} catch (IOException e) {
			e.printStackTrace();
			error_code[0] = handleException(e, null);
		}
		JSONObject object = null;
		JSONObject result_info = null;
		try {
			Logs.d(TAG, "get result | result_json is " + result_json);
			object = new JSONObject(result_json);
			if (object.has("result")) {
				result_info = object.getJSONObject("result");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A network failure leaves result_json empty, which fails to parse, so "" is returned and
		// status[0] is not written.
		if (object == null || result_info == null) {
			result = "";
		} else {
			status[0] = result_info.optInt("resultStatus");
			// When a result object is present, the server's ret field replaces the code set by
			// handleErrorCode.
			error_code[0] = result_info.optInt("ret");
			HashMapParam param_result = new HashMapParam();
			param_result.put("result", result_info.optString("rec_result"));
			param_result.put("ed", result_info.optInt("ed"));
			param_result.put("sid", sessionID);
			param_result.put("pgs", result_info.optInt("pgs"));
			param_result.put("bg", result_info.optInt("bg"));
			JSONObject temp_ism_result = result_info.optJSONObject("ism_result");
			if (temp_ism_result != null) {
				param_result.put("ism_result", temp_ism_result);
			}
			Logs.d(TAG, "get result | result is "
					+ param_result.toJsonString());
			result = param_result.toJsonString();
		}

		return result;
	}


	/**
	 * session_end 会话终止，终止当前的会话，释放本次的session资源，用户结束音频数据写入和获取音频识别结果后调用。
	 * 
	 * @param sessionID
	 *            会话ID
	 * @param callback
	 *            会话结束结果回调，返回错误码
	 */
	public void sessionEnd(String sessionID, ISCYMTListener callback) {
		// Uploads are stopped and the queue emptied before the end request. If that request
		// throws, the failure is reported through handleException.
		this.audioWriteErrorCallBackFlag = true;
		this.mRequestBodies.clear();
		HashMapParam param = new HashMapParam();
		param.putParam("id", 4);
		param.putParam("jsonrpc", "2.0");
		param.putParam("method", "deal_request");
		HashMapParam param_element = new HashMapParam();
		// auth_id here comes from the HttpsMtscylla singleton, not from this instance's mAuthid.
		param_element.putParam("auth_id",
				HttpsMtscylla.getInstance().getAuthid());
		param_element.putParam("auth_need", "false");
		param_element.putParam("cmd", "sse");
		param_element.putParam("sid", sessionID);
		param_element.putParam("busid", getBusid());
		param_element.putParam("csid", getCsid());
		param_element.putParam("syncid", nextSyncId());
		param_element.putParam("svc", mSessionBeginParam.getString("svc"));
		param_element.putParam("appid", mSessionBeginParam.getString("appid"));
		param_element.putParam("type", mSessionBeginParam.getInt("type", 1));
		param_element.putParam("uid", mSessionBeginParam.getString("uid"));
		param_element.remove("url");
		param.putParam("params", param_element);
		String data = param.toJsonString();
		Logs.d(TAG, "sessionEnd | data =" + data);
		try {
			String rt = executeSyncRequest(mUrl, timeOut, data);
			Logs.d(TAG, "sessionEnd | rt =" + rt);
			int error = handleErrorCode(rt);
			if (callback != null) {
				callback.onScymtResult("", error);
			}
		} catch (IOException e) {
			e.printStackTrace();
			handleException(e, callback);
		}
	}

	/**
	 * Concatenates two arrays, with bt1 first. A null argument returns the other array itself, not
	 * a copy; two nulls return null.
	 */
	public synchronized byte[] byteMerger(byte[] bt1, byte[] bt2) {
		byte[] bt3 = null;

		if ((bt1 == null) && (bt2 == null)) {
			bt3 = null;
			return bt3;
		}
		if (bt1 == null) {
			bt3 = bt2;
			return bt3;
		}
		if (bt2 == null) {
			bt3 = bt1;
			return bt3;
		}

		// Example: lengths 3 and 2 give a new 5-byte array, with bt2 starting at index 3.
		bt3 = new byte[bt1.length + bt2.length];
		System.arraycopy(bt1, 0, bt3, 0, bt1.length);
		System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
		return bt3;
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
	public void setBusid(String busid) {
		this.mBusid = busid;
	}
	public void setTimeout(int timeOut){
		this.timeOut = timeOut;
	}

	public String getAuthid() {
		return mAuthid;
	}

	public void setAuthid(String authid) {
		mAuthid = authid;
	}

	public String getPrivateKey() {
		return mPrivateKey;
	}

	public void setPrivateKey(String privateKey) {
		mPrivateKey = privateKey;
	}


}
