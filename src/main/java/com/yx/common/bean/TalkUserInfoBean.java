/*
 * Parses the JSON reply that describes a caller (a message, a result code, and a data object with
 * an avatar URL and show text), and fetches that reply over HTTP. fetchUserInfo passes its
 * arguments to UsdkHttpApi.queryUserProperty. On an HTTP success the response string goes through
 * parse. The caller's callback gets onSuccess only when parsing worked and the result code is 0;
 * otherwise it gets onFailed with the raw response. parse returns null instead of throwing, so
 * isSuccess is only reached after a null check.
 */
package com.yx.common.bean;

import android.content.Context;

import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

public class TalkUserInfoBean 
{
	public String msg;
	public int result;
	public TalkUserData data;
	
	
	
	public boolean isSuccess()
	{
		// Only a result code of 0 counts as success; for example, result 1 makes fetchUserInfo
		// report onFailed.
		return 0 == this.result;
	}
	
	@Override
	public String toString() {
		return "TalkUserInfoBean [data=" + data + ", msg=" + msg + ", result="
				+ result + "]";
	}

	/**
	 * 解析来电下发的json
	 */
	public static TalkUserInfoBean parse(String json)
	{
		TalkUserInfoBean ret = null;
		try
		{
			// Every field uses a strict getter, so malformed JSON or a missing "msg", "result",
			// "data", "avatarUrl" or "showText" key throws into the catch below.
			JSONObject jsonObject = new JSONObject(json);
			ret = new TalkUserInfoBean();
			
			String msg = jsonObject.getString("msg");
			int result = jsonObject.getInt("result");
			ret.msg = msg;
			ret.result = result;
			
			TalkUserData data = new TalkUserData();
			JSONObject obj = jsonObject.getJSONObject("data");
			String avatarUrl = obj.getString("avatarUrl");
			String showText = obj.getString("showText");
			data.avatarUrl = avatarUrl;
			data.showText = showText;
			ret.data = data;
		}
		catch(Exception e)
		{
			Logger.error(USDKCallClient.TAG_USDK, "Exception="+e.getMessage());
			// Reset because ret may already hold a half-filled bean when a later key was missing,
			// so callers get either a complete bean or null.
			ret = null;
		}
		return ret;
	}

	public static class TalkUserData
	{
		public String avatarUrl;
		public String showText;
		@Override
		public String toString() {
			return "Data [avatarUrl=" + avatarUrl + ", showText=" + showText
					+ "]";
		}
	}
	
	public interface USDKTalkUserInfoCallback
	{
		public void onSuccess(TalkUserInfoBean ret);
		public void onFailed(Object result);
	}
	
	/**
	 * 获取来电人的头像信息
	 */
	public static void fetchUserInfo(Context context, 
										  int type, 
										  String callId, 
										  String version,
										  String deviceId,
										  final USDKTalkUserInfoCallback callback)
	{
		UsdkHttpApi.queryUserProperty(context, 
										 type, 
										 callId, 
										 version, 
										 deviceId, 
										 new IUSDKHttpCallback() 
										 {
											@Override
											public void onSuccess(Object result) 
											{
												try
												{
													// A non-String result throws ClassCastException
													// here, which the catch turns into onFailed with the
													// same result object.
													String response = (String)result;
													TalkUserInfoBean bean = TalkUserInfoBean.parse(response);
													Logger.infoWithTag(USDKCallClient.TAG_USDK, "bean="+bean);
													// A parse failure and a nonzero result code are
													// reported the same way, passing the raw response
													// rather than the bean.
													if((null==bean)||!bean.isSuccess())
													{
														callback.onFailed(result);
													}
													else
													{
														callback.onSuccess(bean);
													}
												}
												catch(Exception e)
												{
													Logger.error(USDKCallClient.TAG_USDK, "e="+e.getMessage());
													if(null!=callback)
													{
														callback.onFailed(result);
													}
												}
											}
											
											@Override
											public void onFailed(Object result)
											{
												if(null!=callback)
												{
													callback.onFailed(result);
												}
											}
										 });
	}
}
