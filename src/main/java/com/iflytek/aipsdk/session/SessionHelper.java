/*
 * Opens a session through mt_scylla, records the bus id and the returned session id on the shared
 * HttpsMtscylla instance, and returns the return code and session id as a small JSON string.
 */
package com.iflytek.aipsdk.session;

import com.iflytek.aipsdk.httpsmt.HttpsMtscylla;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

public class SessionHelper {

	private mt_scylla mtScylla;
	
	
	/**
	 * Start time of the session call, used for the performance log.
	 */
	private long logTime;
	
	/**
	 * The first placeholder takes the numeric return code unquoted and the second the quoted
	 * session id.
	 */
	private final String RC_ERR = "{\"rc\":%s,\"csid\":\"%s\"}"; 

	public SessionHelper() {
		mtScylla = new mt_scylla();
	}

	/**
	 * Initializes a session and returns the return code and csid as JSON.
	 */
	public String initSession(String params, String csid) {
		// One-element array used as an out parameter that the native call fills with its return
		// code.
		int[] rc = new int[1];
		Logs.v("SessionHelper", "SessionHelper---begin:" + System.currentTimeMillis());
		
		if (params != null) {
			Logs.v("SessionHelper", "initSession:params:" + params);
		}

		if (csid != null) {
			Logs.v("SessionHelper", "initSession:csid:" + csid);
		}

		logTime = System.currentTimeMillis();

		String result = mtScylla.SCYMTInitSession(params, csid, rc);
		HttpsMtscylla.getInstance().setBusid(params);
		HttpsMtscylla.getInstance().setCsid(result);
		if (result != null) {
			Logs.v("SessionHelper", "initSession:result:" + result);
		}
		Logs.v("SessionHelper", "SessionHelper---end:" + System.currentTimeMillis());
		Logs.perf(logTime, "LOGHELPER_TIME");

		// For example, rc 0 and result "abc" give {"rc":0,"csid":"abc"}, and a null result gives
		// an empty csid.
		return String.format(RC_ERR, rc[0], result == null ? "" : result);
	}

}
