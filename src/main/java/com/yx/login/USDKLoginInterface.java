/*
 * Login contract: request an SMS code and log in, with each reply coming back as text through its
 * own callback.
 */
package com.yx.login;

import android.content.Context;

public interface USDKLoginInterface {
    void reqeustIdentifyCode(Context context, String mobilePhone, String uuid, String timeStamp,
                             String signature, USDKRequestIdentifyCallBack callBack);

    void userLogin(Context context, String type, String token, String smsno, String password,
                   String mobilePhone, USDKLoginCallBack callBack);
}
