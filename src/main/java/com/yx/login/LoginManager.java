/*
 * Singleton that carries out the USDKLoginInterface calls by checking preconditions and then
 * handing the real work to LoginAuthUtil. When a check fails, the callback is invoked at once on
 * the calling thread with "1". Otherwise control passes to LoginAuthUtil's async methods together
 * with the same callback. validateLogin is a direct, synchronous pass-through to refreshSsid that
 * returns its boolean.
 */
package com.yx.login;

import android.content.Context;
import android.text.TextUtils;

import com.yx.login.auth.LoginAuthUtil;
import com.belromex.call.utils.NetworkUtils;

public class LoginManager implements USDKLoginInterface {

    private static class InstanceHolder {
        private static final LoginManager instance = new LoginManager();
    }

    public static LoginManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void reqeustIdentifyCode(Context context,
                                    String mobilePhone,
                                    String uuid,
                                    String timeStamp,
                                    String signature,
                                    USDKRequestIdentifyCallBack callBack) {
        // Connectivity is checked before the arguments, so while offline the result is "1" even
        // with valid input; every failure here uses the same code, so the callback cannot tell
        // them apart.
        if(!NetworkUtils.isNetworkConnected(context)){
            callBack.identifyResult("1");
            return;
        }
        // Only uuid and signature are required here; mobilePhone and timeStamp are passed on
        // unchecked, even when empty.
        if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(signature)){
            callBack.identifyResult("1");
            return;
        }

        LoginAuthUtil.identifyAsync(context,mobilePhone,uuid,timeStamp,signature,callBack);
    }
    @Override
    public void userLogin(Context context,
                          String type,
                          String token,
                          String smsno,
                          String password,
                          String mobilePhone,
                          USDKLoginCallBack callBack) {
        // Checks run in the order network, token, password, each reporting "1"; type, smsno and
        // mobilePhone are not checked here.
        if(!NetworkUtils.isNetworkConnected(context)){
            callBack.loginResult("1");
        }else if(TextUtils.isEmpty(token)){
            callBack.loginResult("1");
        }else if(TextUtils.isEmpty(password)){
            callBack.loginResult("1");
        } else {
            LoginAuthUtil.loginAsync(context,type,token,smsno,password,mobilePhone,callBack);
        }
    }

    /**
     * Runs on the caller's thread and returns whatever refreshSsid returns, with no network or
     * argument checks of its own.
     */
    public boolean validateLogin(Context context,
                                 String sessionTicket,
                                 String sessionId,
                                 String backupIp,
                                 String consName)
    {
        return LoginAuthUtil.refreshSsid(context,sessionTicket,sessionId,backupIp,consName);
    }

}
