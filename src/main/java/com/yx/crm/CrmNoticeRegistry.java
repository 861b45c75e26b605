/*
 * Process-wide singleton, created on the first getInstance call through the holder class, whose
 * static initialization the JVM runs once. It owns a single CrmNoticeManager: registerNotice
 * stores the app's notice in it, and the notify methods forward to it. A null notice is ignored
 * with a debug log, so any notice registered earlier stays in place.
 */
package com.yx.crm;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class CrmNoticeRegistry {
    private String TAG = USDKCallClient.TAG_USDK;
    /**
     * The manager is created here and this is its only assignment, so it stays set for the
     * lifetime of the singleton.
     */
    private CrmNoticeRegistry() {
        // 实例化一个管理器
        crmNoticeManager = new CrmNoticeManager();
    }

    public static CrmNoticeRegistry getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final CrmNoticeRegistry instance = new CrmNoticeRegistry();
    }

    private CrmNoticeManager crmNoticeManager;

    /**
     * Registering again replaces the previous notice; only one receives notices at a time.
     */
    public void registerNotice(USDKICrmNotice notice) {
        if (notice!=null && null!=crmNoticeManager){
            Logger.infoWithTag(TAG,"CRM 注册CRM usdkICrmNotice="+notice);
            crmNoticeManager.setNotice(notice);
        }else {
            Logger.debug(TAG,"CRM usdkICrmNotice or usdkCrmManager = null");
        }
    }

    public void notifyCaller(USDKCrmAppCallback callback) {
        if(crmNoticeManager==null){
            Logger.infoWithTag(TAG,"crm usdkCrmManager=null");
            return;
        }
        crmNoticeManager.notifyCaller(callback);
    }

    public void notifyCallee(USDKCrmAppCallback callback) {
        if (crmNoticeManager == null) {
            Logger.infoWithTag(TAG,"crm usdkCrmManager=null");
            return;
        }
        crmNoticeManager.notifyCallee(callback);
    }
}
