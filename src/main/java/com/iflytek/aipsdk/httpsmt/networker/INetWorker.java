/*
 * Contract for sending a request body to a URL within a timeout, either via callback or blocking.
 */
package com.iflytek.aipsdk.httpsmt.networker;

import java.io.IOException;

public interface INetWorker {
	
	public void executeAsyncRequest(String url, int timeout,String body, final NetWorkerCallback callback);
	
	public String executeSyncRequest(String url, int timeout,String body) throws IOException;
}
