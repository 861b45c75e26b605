/*
 * Holds at most one registered USDKICrmNotice and forwards CRM notices to it. Caller and callee
 * notices differ only in role (1 or 2); both carry the caller phone from the current UserSession.
 * When no notice is registered, each method logs and returns without touching the callback, so the
 * app callback is never invoked in that case.
 */
package com.yx.crm;

import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class CrmNoticeManager {
    private final static String TAG = USDKCallClient.TAG_USDK;

    /**
     * Null until setNotice is called; a later call replaces the earlier notice.
     */
    private USDKICrmNotice notice;

    public USDKICrmNotice getNotice() {
        return notice;
    }

    public void setNotice(USDKICrmNotice notice) {
        this.notice = notice;
    }

    public void notifyCaller(USDKCrmAppCallback callback) {
        if(notice==null){
            Logger.infoWithTag(TAG,"CRM 主叫CRM通知 null");
            return;
        }
        Logger.infoWithTag(TAG,"CRM 主叫CRM通知");
        final USDKCrmNoticeData usdkCrmNoticeData = new USDKCrmNoticeData();
        // 1: caller
        usdkCrmNoticeData.setRole(1);
        usdkCrmNoticeData.setCallerPhone(UserSession.getInstance().getCallerPhone());

        dispatchNotice(usdkCrmNoticeData,callback);
    }

    public void notifyCallee(USDKCrmAppCallback callback) {
        if(notice==null){
            Logger.infoWithTag(TAG,"CRM  被叫CRM通知 null");
            return;
        }
        Logger.infoWithTag(TAG,"CRM 被叫CRM通知");

        final USDKCrmNoticeData usdkCrmNoticeData = new USDKCrmNoticeData();
        // 2: callee
        usdkCrmNoticeData.setRole(2);

        // The callee notice also carries the session's caller phone, not a callee number.
        usdkCrmNoticeData.setCallerPhone(UserSession.getInstance().getCallerPhone());

        dispatchNotice(usdkCrmNoticeData,callback);
    }

    /**
     * Checks for null again because it is public and can be called directly with caller-built
     * data. The callback is handed to onCrmNotice unchanged.
     */
    public void dispatchNotice(final USDKCrmNoticeData param,final USDKCrmAppCallback callback) {
        if(notice==null) {
            Logger.infoWithTag(TAG,"CRM  CRM通知 usdkICrmNotice=null");
            return;
        }
        notice.onCrmNotice(param,callback);
    }
}
