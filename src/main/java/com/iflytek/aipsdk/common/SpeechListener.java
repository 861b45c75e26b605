package com.iflytek.aipsdk.common;

import android.os.Bundle;

import com.iflytek.aipsdk.util.SpeechError;

/**
 * 
 * <p>
 * 类用途：会话回调接口。
 * </p>
 */
public interface SpeechListener {
	/**
	 * 当前会话的数据产生后的回调函数。
	 * @param buf	当前会话的数据
	 */
	public void onBufferReceived(byte[] buf);

	/**
	 * SDK内部事件回调函数。
	 * @param eventType 事件类型
	 * @param params	额外数据
	 */
	public void onEvent(int eventType, Bundle params);
	
	/**
	 * 会话结束事件回调函数。
	 * 
	 * @param error	错误码的相关信息
	 */
	public void onCompleted(SpeechError error);
}
