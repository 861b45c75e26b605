/*
 * Runs a translation through mt_scylla on a fresh thread for each call and hands the result string
 * and native return code to a listener, invoked on that worker thread rather than the caller's.
 */
package com.iflytek.aipsdk.translate;

import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

public class Translate {

	private mt_scylla mtScylla;
	
	


	public Translate() {		
		mtScylla = new mt_scylla();
		init();
	}

	private int init() {
		return 0;
	}

	/**
	 * Translates the text on a background thread and reports the result to the listener.
	 * 
	 * @param params
	 *            translation parameters
	 * @param text
	 *            text to translate
	 * */
	public void translate(final String params, final String text, final ITranslateListener translateListener) {
		// Nothing stops concurrent calls from running on the shared mt_scylla instance at once.
		new Thread(new Runnable() {

			public void run() {
				int[] rc = new int[1];
				String result;
				final long startTime = System.currentTimeMillis();

				Logs.v("Translate", "translate---begin:" + System.currentTimeMillis());

				if (params != null) {
					Logs.v("Translate", "getResult:params=" + params);
				}

				if (text != null) {
					Logs.v("Translate", "getResult:text=" + text);
				}
				// Text must be non-null here. The length passed is the byte count in the platform
				// default charset, so multi-byte characters count more than once.
				result = mtScylla.SCYMTTranslateEx(params, text, text.getBytes().length, rc, null);
				Logs.v("Translate", "translate---complete:" + System.currentTimeMillis());
				Logs.perf(startTime, "TRANSLATE_TIME");

				if (result != null) {
					Logs.v("Translate", "getResult:result=" + result);
				}
				// rc[0] has been filled by the native call, and the result may be null.
				translateListener.onResult(result,rc[0]);
			}
		}).start();
	}
}
