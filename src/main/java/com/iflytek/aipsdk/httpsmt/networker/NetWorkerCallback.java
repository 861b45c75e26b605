/*
 * Receives either the decoded reply text or the exception that ended the request.
 */
package com.iflytek.aipsdk.httpsmt.networker;

public interface NetWorkerCallback
{
	public void onResult(String result);
	public void onFailed(Exception e);
}
