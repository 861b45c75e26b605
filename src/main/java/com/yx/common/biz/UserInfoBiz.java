/*
 * Sends a user's nickname and avatar URL to the server through UsdkHttpApi and reports the outcome
 * to a USDKCallBack. Both HTTP callbacks move to the main thread via
 * USDKCallClient.runInMainThread before touching the callback, so the callback runs there. On
 * success the response string is wrapped in a ResponseBean, and its message goes to onSuccess or
 * onFailed depending on isSuccess. Any exception while reading the response becomes onFailed with
 * the exception's message. The callback may be null, and every branch checks it before use.
 */
package com.yx.common.biz;

import android.content.Context;

import com.yx.common.bean.ResponseBean;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class UserInfoBiz 
{
	public static void updateUserInfo(final Context context, String userId, 
			String nickName, String avatarUrl, 
			final USDKCallBack callback) 
	{
		UsdkHttpApi.getInstance().updateUserProperty(
							context,
							userId, 
						     
							nickName, 
							avatarUrl,  
							new IUSDKHttpCallback() 
							{
								@Override
								public void onSuccess(final Object result) 
								{
									USDKCallClient.getInstance()
												  .runInMainThread(new Runnable() 
													{
														@Override
														public void run() 
														{
															
															try
															{
																// A non-String result, or a reply that ResponseBean
																// fails on, ends in the catch below rather than
																// escaping the main-thread runnable.
																String json = (String)result;
																Logger.info("upDateUserInfo onsuccess json = "+json);
																
																ResponseBean bean = new ResponseBean(json);
																String msg = bean.getMsg();
																if (!bean.isSuccess())
																{
																	if(null!=callback)
																	{
																		callback.onFailed(msg);
																	}
																	return;
																}
																
																if(null!=callback)
																{
																	callback.onSuccess(msg);
																}
															}
															catch(Exception e)
															{
																if(null!=callback)
																{
																	callback.onFailed(e.getLocalizedMessage());
																}
															}
														}
													});
								}

								@Override
								public void onFailed(final Object result) 
								{
									USDKCallClient.getInstance()
									  .runInMainThread(new Runnable() 
										{
											@Override
											public void run() 
											{
												Logger.info("upDateUserInfo onFailed result = "+result);
												
												if(null!=callback)
												{
													// The raw failure object is passed on unchanged,
													// whereas the success path hands the callback
													// message strings.
													callback.onFailed(result);
												}
											}
										});
								}
							});
	}
}
