/*
 * Fetches the details of the other party for a call and shows them in the given views. The display
 * text is set as HTML in the name view, and the avatar URL is loaded into the head view, with a
 * named default head resource passed to the image loader.
 */
package com.yx.common.biz;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yx.common.bean.TalkUserInfoBean;
import com.yx.common.imageloader.USDKImageloaderManager;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.belromex.call.utils.ResourceFinder;

public class TalkUserInfoDisplay {
	public static final int MODE_DEFAULT=0;
    public static final int MODE_ALTERNATE=1;
	/**
	 * Holds the last fetched info. It is set on the callback thread before the UI update and stays
	 * null until the first success.
	 */
	public TalkUserInfoBean userInfo;

	public void showTalkUserInfo(final Activity activity,int mode,String tId,String outPhone,final ImageView head,final TextView tvName){
		// The app id from the session is passed to the fetch as the channel id.
		String channelId=UserSession.getInstance().getAppId(activity);
		TalkUserInfoBean.fetchUserInfo(activity,mode,channelId,outPhone,tId,new TalkUserInfoBean.USDKTalkUserInfoCallback() {
			@Override
			public void onSuccess(final TalkUserInfoBean info) {
				userInfo=info;

				// View updates are posted to the activity's UI thread because the fetch callback
				// may arrive on another thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							String description=info.data.showText;
							// An empty text or an empty avatar URL leaves that view's current
							// content unchanged.
							if(!TextUtils.isEmpty(description)){
								tvName.setText(Html.fromHtml(description));
							}

							String imagePath = info.data.avatarUrl;
							if(!TextUtils.isEmpty(imagePath)){
								try {
									int resId = ResourceFinder.getResourceId(UserSession.getInstance().getContext(),
											"uxin_call_sdk_in_call_iv_head_default");
									USDKImageloaderManager.loadBitmap(imagePath,head, resId);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

						}catch (Exception e){
							// A null info.data also lands here, which skips both view updates.
							Logger.error(USDKCallClient.TAG_USDK,"Exception="+e.getMessage());
						}

					}
				});

			}

			@Override
			public void onFailed(Object object) {
				Logger.infoWithTag(USDKCallClient.TAG_USDK,"object="+object);

			}
		});


	}

}
