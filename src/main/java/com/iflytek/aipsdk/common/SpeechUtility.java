/*
 * Process-wide singleton that starts the native mt_scylla engine once. createUtility stores the
 * caller's parameters on a new instance, builds a separate set for the engine with a device id and
 * a resolved ca_path, and calls SCYMTInitializeEx. A nonzero return clears both static fields, so
 * the call returns null and the next call tries again. getUtility and get_mt_scylla read the
 * statics, and destroy clears them.
 */
package com.iflytek.aipsdk.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iflytek.aipsdk.param.HashParam;
import com.iflytek.aipsdk.util.ResourceUtil;
import com.iflytek.aipsdk.util.UuidUtil;
import com.iflytek.mt_scylla.mt_scylla;
import com.iflytek.util.Logs;

import java.util.List;

/**
 * <p>
 * AIP入口类，提供AIP初始化功能
 * <p>
 */
public class SpeechUtility extends SpeechInterface{
    private static final String TAG = "SpeechUtility";
    private static final String LOCAL_RESOURCE_URI = "content://com.iflytek.vflynote.providers.LocalResourceProvider";
    
    public static final String TAG_RESOURCE_RESULT = "result";
    public static final String TAG_RESOURCE_CONTENT = "tag_rescontent";
    public static final String TAG_RESOURCE_RET = "ret";
    
    private static final int GETPARAMETER_NOT_SUPPORTED_LOWER = 10000;
    private static final int GETPARAMETER_NOT_SUPPORTED_UPPER = 11000;

    private static final int GETPARAMETER_SUPPORTED_VER = 97;

    private Context mContext = null;

    private static SpeechUtility mUtility = null;

    private static mt_scylla mtscylla = null;

    private SpeechUtility(Context mContext, String params) {
        Logs.v(TAG, "SpeechUtility SpeechUtility construct");
        // Holds the application context, so the long-lived singleton does not keep an Activity
        // alive.
        this.mContext = mContext.getApplicationContext();

        // 保存参数
        super.setParameter("params", params);
        this.setParameter("params", params);
    }

    /**
     * <p>
     * 创建SpeechUtility实例并初始化引擎，初始化失败时返回null
     * </p>
     * 
     * @param context
     *            上下文
     * @param params
     *            初始化参数
     */
    public static synchronized SpeechUtility createUtility(final Context context,final String params) {
        // Only the first successful call initializes; later calls return the same instance and
        // ignore their own params.
        if (mUtility == null) {
            // A separate parameter set for the engine, so macid and the resolved ca_path are not
            // added to the instance's session parameters.
            HashParam paramObj = new HashParam();
            paramObj.putMultiParam(params);

            mUtility = new SpeechUtility(context, params);
            
            if(mtscylla==null){
                mtscylla = new mt_scylla();
            }
            int ret;
            if(MtScyllaUtil.getEngineType()==MtScyllaUtil.ENGINE_TYPE_EX){
                // The engine receives the device id from UuidUtil.getUniqueId under the key macid.
                paramObj.putParam("macid", UuidUtil.getUniqueId(context));
                String ca_path = paramObj.getString("ca_path");
                if (!TextUtils.isEmpty(ca_path)) {
                	int res_type = paramObj.getInt("res", 0);
                	// A res value of 1 is resolved as type 2, other values pass through unchanged,
                	// and a missing value defaults to 0; for example res=1 with a ca_path resolves
                	// through generateResourcePath(context, 2, ca_path).
                	res_type = (res_type == 1) ? 2 : res_type;
                	paramObj.putParam("ca_path", ResourceUtil.generateResourcePath(context, res_type, ca_path));
                	// Used only to resolve the path, so it is not sent on to the engine.
                	paramObj.removeParam("res");
                }
                String str = paramObj.toString();
                Logs.d(TAG, "SCYMTInitializeEx param:" + str);
                ret = mtscylla.SCYMTInitializeEx(str);
            }
            else  //ENGINE_TYPE_OLD
            {
                // The old engine type initializes with a null parameter string instead of the
                // built set.
                ret = mtscylla.SCYMTInitializeEx(null);
            }
            
            // Any nonzero code is a failure; clearing both fields makes createUtility return null
            // and lets a later call rebuild everything.
            if(ret != 0){
                Logs.v(TAG, "SCYMTInitialize is error, ret "+ret);
                mUtility = null;
                mtscylla = null;
            } 
        }        
        return mUtility;
    }

    /**
     * <p>
     * 获取SpeechUtility的实例
     * </p>
     * 
     * @return SpeechUtility的实例
     */
    public static synchronized SpeechUtility getUtility() {
        // Null before createUtility succeeds, after a failed init, or after destroy.
        return mUtility;
    }
    public static mt_scylla get_mt_scylla() {
        return mtscylla;
    }

    /**
     * 
     * <p>
     * 函数用途：登录，当前直接返回成功
     * </p>
     * 
     * @return 错误码
     */
    private int msplogin() {
        return 0;
    }

    /**
     * 
     * <p>
     * 函数用途：登出，该方法专供Utility类内部调用
     * </p>
     * 
     * @return 在登出函数中发生错误就是false,否则为true
     */
    private boolean msplogout() {
        return true;
    }

    /**
     * <p>
     * 释放资源并清空实例
     * </p>
     */
    public boolean destroy() {
        boolean result = true;
        if (mUtility != null) {
            // msplogout always returns true, so the instance is always cleared.
            result = msplogout();
        }
        
        if (result) {
            mUtility = null;
        }
        
        // Cleared whether or not the logout succeeded.
        if(mtscylla !=null){
            mtscylla = null;
        }

        return result;
    }

    /**
     * <p>
     * 函数用途：通过pid判断当前进程是否为应用主进程
     * </p>
     * 
     * @param context
     *            上下文
     * @return true: 进程名与包名相同 false：不相同
     */
    private static boolean isOwnProcess(Context context) {
        try {
            // The app's main process is the one whose name equals the package name, so the current
            // pid's entry is found and its name compared.
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }

            List<ActivityManager.RunningAppProcessInfo> list = am
                    .getRunningAppProcesses();
            // A null process list throws inside the try and ends in false, just like a missing
            // ActivityManager or no matching pid.
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    Logs.d(TAG, "process name:" + info.processName);

                    String pkgname = context.getPackageName();
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo appInfo = pm.getApplicationInfo(pkgname, 0);
                    if (appInfo.packageName.equals(info.processName)) {
                        Logs.d(TAG, "process name:" + info.processName
                                + "is own process");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Logs.e(e);
        }

        return false;
    }
}
