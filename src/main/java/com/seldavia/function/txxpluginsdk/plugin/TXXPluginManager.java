/*
 * Checks a remote server for plugins, downloads them, checks their MD5 hashes, installs them
 * through RePlugin and opens plugin activities. init stores the context, server address and app
 * key, and onInitResult checks them before installLatestPlugin or updatePlugin makes a request.
 * Both methods fetch the remote plugin list with the host app's version name and filter it in an
 * Rx map step. installLatestPlugin passes one bean to downPlugin, which shows a progress dialog
 * and launches an intent; updatePlugin passes a list to downPlugins, which reports to
 * ITKPluginUpdate. Each file is written to the cache directory, and RePlugin installs it only when
 * its MD5 equals the server's. The singleton's progressDialog, downloadDone and plistener fields
 * coordinate startActivity, the progress handler and the download subscribers.
 */
package com.seldavia.function.txxpluginsdk.plugin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.loader2.PluginStatusController;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.seldavia.function.txxpluginsdk.plugin.bean.PublicResponseEntity;
import com.seldavia.function.txxpluginsdk.plugin.bean.RemotePluginBean;
import com.seldavia.function.txxpluginsdk.plugin.bean.RemotePluginInfo;
import com.seldavia.function.txxpluginsdk.plugin.common.PluginSPUtils;
import com.seldavia.function.txxpluginsdk.plugin.common.PluginToast;
import com.seldavia.function.txxpluginsdk.plugin.download.DownloadProgressHandler;
import com.seldavia.function.txxpluginsdk.plugin.download.ProgressHelper;
import com.seldavia.function.txxpluginsdk.plugin.interfaces.ITKPluginUpdate;
import com.seldavia.function.txxpluginsdk.plugin.interfaces.OnPluginOpenListener;
import com.seldavia.function.txxpluginsdk.plugin.service.NetWorkUtil;
import com.seldavia.function.txxpluginsdk.plugin.service.PluginApi;
import com.seldavia.function.txxpluginsdk.plugin.service.PluginDownloadMoudle;
import com.seldavia.function.txxpluginsdk.plugin.service.PluginRemoteVersionMoudle;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Single shared instance: every caller reaches the same fields, so a second download or listener
 * replaces state left by the first.
 */
public class TXXPluginManager {

    private String TAG = "TXXPluginManager";

    public static final String PLUGIN_DOWNLOAD_COMPLETE = "plugin_download_complete";

    /**
     * Set only by init; onInitResult treats a null context as not initialised.
     */
    private Context mAppContext;
    /**
     * Server address used for both the version query and the download modules, plus the key sent
     * with every version query; onInitResult rejects either one when null or empty.
     */
    private String mAppKey, mAppPluginIP;

    /**
     * Replaced with a fresh preferences wrapper each time updatePlugin's filter runs; only that
     * filter reads it.
     */
    private TXXCommonSPUtils spUtils;

    /**
     * Created by downPlugin only when an intent is given. A showing dialog blocks a new single
     * download, and downPlugins changes its message while it is visible.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Becomes true only in downPlugin's progress handler when the body reports done. The download
     * subscribers check it and reset it, and downPlugin's onCompleted launches only when it is
     * true.
     */
    private boolean downloadDone = false;

    /**
     * Stored by the listener overload of startActivity and notified by downPlugin's subscriber;
     * each call replaces the previous listener.
     */
    private OnPluginOpenListener plistener;

    /**
     * Holder idiom: the JVM initialises this nested class on the first getInstance call, so the
     * instance is created once and lazily, with no explicit locking.
     */
    private static class TXXPluginManagerHolder {
        private static TXXPluginManager instance = new TXXPluginManager();
    }

    public static TXXPluginManager getInstance() {
        return TXXPluginManagerHolder.instance;
    }

    /**
     * Private so that getInstance is the only way in; all fields stay null until init is called.
     */
    private TXXPluginManager() {
    }

    /**
     * Init
     *
     * @param appContext
     * @param MAppPluginIP
     */
    public void init(Context appContext, String MAppPluginIP, String MAppKey) {
        // Stored without checks; installLatestPlugin and updatePlugin call onInitResult, which
        // reports the first missing value.
        this.mAppContext = appContext;
        this.mAppPluginIP = MAppPluginIP;
        this.mAppKey = MAppKey;
    }

    /**
     * Judge Whether Init Success
     *
     * @return
     */
    private boolean onInitResult() {
        // Checks context, key, then address, in that order; only the first failing check is
        // logged. TextUtils.isEmpty treats null and "" alike.
        boolean isInit = false;
        if (mAppContext == null) {
            Log.e(TAG, "TXXPluginManager is uninitialized, AppContext is null");
        } else if (TextUtils.isEmpty(mAppKey)) {
            Log.e(TAG, "TXXPluginManager is uninitialized, AppKey is empty");
        } else if (TextUtils.isEmpty(mAppPluginIP)) {
            Log.e(TAG, "TXXPluginManager is uninitialized, AppPluginIP is empty");
        } else {
            isInit = true;
        }

        return isInit;
    }

    /**
     * Open a plugin activity.
     *
     * @param cxt
     * @param intent
     */
    public void startActivity(Context cxt, Intent intent) {
        // STEP 4-1：RePlugin 提供的跳转API
        RePlugin.startActivity(cxt, intent);
    }

    /**
     * Open a plugin activity and report the result to the listener.
     *
     * @param cxt
     * @param alias   -插件的别名
     * @param intent  -要启动的插件Activity的intent
     * @param p       打开结果回调
     */
    public void startActivity(Context cxt, String alias, Intent intent, OnPluginOpenListener p) {
        // STEP 4-1：RePlugin 提供的跳转API
        RePlugin.startActivity(cxt, intent);
        // Stored before the status check so that a deferred download can still call back to this
        // listener; a later call overwrites it.
        plistener = p;
        // STEP 4-2：查询该名称的插件目前的状态
        if (PluginStatusController.getStatus(alias) < 0) {
            // A negative status, such as the -2 that updatePlugin records for non-silent plugins,
            // gives no callback here; downPlugin's onCompleted calls onSuccess after it installs
            // the plugin and launches the activity.
            Log.e(TAG, "插件被禁用，等待下载更新结束回调打开结果");
        } else {
            Log.e(TAG, "插件没有被禁用,立即回调打开结果");
            // Non-negative status: success is reported right after the start request, without
            // waiting for the activity.
            plistener.onSuccess();
        }
    }


    /**
     * Install latest plugin.
     *
     * @param context
     * @param pluginName-要下载的插件名
     * @param intent  -下载安装完成后用于启动的intent
     */

    public void installLatestPlugin(Context context, String TOKEN, final String pluginName, final Intent intent) {
        // STEP 1: 验证有没有初始化
        if (!onInitResult()) {
            // Toast and return, with no request made; init must run before this method.
            PluginToast.showLong(context, "星启插件管理器初始化失败");
            return;
        }
        // STEP 2: 检查网络
        if (!NetWorkUtil.isNetworkConnected(context)) {
            PluginToast.showLong(context, "请检测网络重试");
            return;
        }

        // STEP 3: 获得当前app版本
        PackageInfo pi = null;
        try {
            // The host package's versionName is sent to the server with the token and app key.
            pi = mAppContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "TXXPluginManager is uninitialized");
        }
        String versionStr = pi.versionName;

        PluginRemoteVersionMoudle remoteVersion = new PluginRemoteVersionMoudle(mAppPluginIP);
        PluginApi pluginApi = remoteVersion.createService(PluginApi.class);
        // Turns the server envelope into a list with at most one bean. It returns null when the
        // envelope, code or info is missing or the code is not "0". Example: array [a, b, b] with
        // pluginName "b" gives [b], the first match only; no match gives an empty list.
        Observable observable = pluginApi.getRemotePluginInfoBean(TOKEN, mAppKey, versionStr)
                .map(new Func1<PublicResponseEntity<RemotePluginInfo<List<RemotePluginBean>>>, RemotePluginInfo<List<RemotePluginBean>>>() {
                    @Override
                    public RemotePluginInfo<List<RemotePluginBean>> call(PublicResponseEntity<RemotePluginInfo<List<RemotePluginBean>>> responseJavaBean) {
                        RemotePluginInfo<List<RemotePluginBean>> remotePluginInfoBeanList = null;
                        // Empty branch: the result stays null, and onNext logs that and stops.
                        if (responseJavaBean == null || responseJavaBean.getRspCode() == null || responseJavaBean.getInfo() == null) {
                        } else {
                            Log.e(TAG, "installNewPlugin,getRemoteVersionInfo, code=" + responseJavaBean.getRspCode());
                            Log.e(TAG, "installNewPlugin,getRemoteVersionInfo,entity=" + responseJavaBean.toString());
                            // "0" is the only code accepted; any other code leaves the result
                            // null.
                            if (responseJavaBean.getRspCode().equals("0")
                                    && responseJavaBean.getInfo() != null
                                    && responseJavaBean.getInfo().getArray() != null) {

                                // 只保留与 pluginName 同名的第一个插件
                                remotePluginInfoBeanList = new RemotePluginInfo<>();
                                List<RemotePluginBean> reso = new ArrayList<>();

                                for (RemotePluginBean remotePluginInfoBean : responseJavaBean.getInfo().getArray()) {

                                    if (pluginName.equals(remotePluginInfoBean.getPlugName())) {
                                        reso.add(remotePluginInfoBean);
                                        break;
                                    }
                                }
                                remotePluginInfoBeanList.setArray(reso);
                            }
                        }

                        return remotePluginInfoBeanList;
                    }
                });
        // Errors from the request or from the map step are only logged; the user sees no toast on
        // this path.
        remoteVersion.getRemoteVersionInfo(observable, new Subscriber<RemotePluginInfo<List<RemotePluginBean>>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "installNewPlugin,onError:getMessage=" + e.getMessage());
            }

            @Override
            public void onNext(RemotePluginInfo<List<RemotePluginBean>> info) {
                if (info == null) {
                    Log.e(TAG, "installNewPlugin,onNext,info is null");
                    return;
                }
                Log.e(TAG, "installNewPlugin,onNext," + info.toString());

                // context and intent are captured from the caller; either one being null stops the
                // flow before anything is downloaded.
                if (context == null) {
                    Log.e(TAG, "installNewPlugin,onNext,插件context为空");
                    return;
                }

                if (intent == null) {
                    Log.e(TAG, "installNewPlugin,onNext，插件intent为空");
                    return;
                }

                // An empty list means the server had no plugin with this name, so the user is
                // shown a toast instead of a download.
                if (info.getArray() == null || info.getArray().size() == 0) {
                    Log.e(TAG, "installNewPlugin,onNext，info.getArray() is null");
                    PluginToast.showLong(context, "该功能正在开发中，敬请期待");
                } else {
                    if (info.getArray().get(0) == null) {
                        Log.e(TAG, "installNewPlugin,onNext，info.getArray().get(0) is null");
                        PluginToast.showLong(context, "该功能正在开发中，敬请期待");
                    } else {
                        Log.e(TAG, "installNewPlugin,onNext，准备下载插件");
                        // Index 0 is the only possible entry, since the map step keeps at most one
                        // match.
                        downPlugin(context, mAppPluginIP, info.getArray().get(0), intent);
                    }
                }

            }


        });
    }

    /**
     * 更新插件
     *
     * @param context
     */
    public void updatePlugin(final Context context, final String TOKEN, final ITKPluginUpdate itkPluginUpdate) {
        // Filters the server's list down to plugins that should be fetched now and hands them to
        // downPlugins. It marks other outdated plugins with status -2, which makes the listener
        // overload of startActivity wait for a download.
        Log.e(TAG, "updatePlugin");
        if (!onInitResult()) {// STEP 1: 验证有没有初始化
            PluginToast.showLong(context, "星启插件管理器初始化失败");
            return;
        }
        if (!NetWorkUtil.isNetworkConnected(context)) {// STEP 2: 检查网络

            PluginToast.showLong(context, "请检测网络重试");
            // From the network check on, each early exit calls finished() so that the caller is
            // not left waiting.
            itkPluginUpdate.finished();
            return;
        }
        /** 获得当前已安装插件的PluginInfo List **/
        for (PluginInfo pluginInfo : RePlugin.getPluginInfoList()) {
            Log.e(TAG, "updatePlugin,pluginInfo:" + pluginInfo.toString());
        }
        // "0" is sent as the version when the package info cannot be read.
        String versionNameString = "0";

        PackageInfo packageInfo = null;
        PackageManager pm;
        try {
            pm = context.getApplicationContext().getPackageManager();
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // 当前app版本名称
            versionNameString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checked after the version lookup; a null or empty token ends the update with finished()
        // and no request.
        if (TextUtils.isEmpty(TOKEN)) {
            Log.e(TAG, "updatePlugin,TOKEN is null");
            itkPluginUpdate.finished();
            return;
        }
        Log.e(TAG, "TOKEN is set");

        PluginRemoteVersionMoudle remoteVersion = new PluginRemoteVersionMoudle(mAppPluginIP);
        PluginApi pluginApi = remoteVersion.createService(PluginApi.class);
        // The map step runs once per response. A code other than "0", a missing info or a missing
        // array returns null, which onNext treats as nothing to update.
        Observable observable = pluginApi.getRemotePluginInfoBean(TOKEN, mAppKey, versionNameString)
                .map(new Func1<PublicResponseEntity<RemotePluginInfo<List<RemotePluginBean>>>, RemotePluginInfo<List<RemotePluginBean>>>() {
                    @Override
                    public RemotePluginInfo<List<RemotePluginBean>> call(PublicResponseEntity<RemotePluginInfo<List<RemotePluginBean>>> objectPublicResponseEntity) {
                        RemotePluginInfo<List<RemotePluginBean>> remotePluginInfoBeanList = null;
                        if (objectPublicResponseEntity.getRspCode().equals("0") && objectPublicResponseEntity.getInfo() != null && objectPublicResponseEntity.getInfo().getArray() != null) {
                            // 筛选出需要下载的插件
                            spUtils = new TXXCommonSPUtils(mAppContext, "autoLogin");
                            remotePluginInfoBeanList = new RemotePluginInfo<>();
                            List<RemotePluginBean> reso = new ArrayList<>();
                            RemotePluginBean remotePluginInfoBean;
                            RemotePluginInfo<List<RemotePluginBean>> remotePluginBeanList = objectPublicResponseEntity.getInfo();
                            // For each remote plugin, an installed copy is a candidate when the
                            // remote version is higher, or equal with a differing stored MD5.
                            // Candidates are queued or marked -2 according to the flag; plugins
                            // that are not installed are queued only by name.
                            for (Iterator<RemotePluginBean> iterator = remotePluginBeanList.getArray().iterator(); iterator.hasNext(); ) {
                                remotePluginInfoBean = iterator.next();
                                PluginInfo pluginInfo;
                                Log.e(TAG, "updatePlugin,remotePluginInfoBean:" + remotePluginInfoBean.toString());
                                // The remote plugin name is looked up as an installed alias; this
                                // matches because the download code uninstalls any plugin whose
                                // alias differs from its name.
                                if ((pluginInfo = RePlugin.getPluginInfo(remotePluginInfoBean.getPlugName())) != null) {
                                    Log.e(TAG, "updatePlugin,pluginInfo！=null");
                                    // Hash from preferences, or the installed apk's hash when none
                                    // is stored; null when neither is available.
                                    String localMd5 = getLocalPluginMd5(context, RePlugin.getPluginInfo(remotePluginInfoBean.getPlugName()));//插件md5值
                                    int localVersion = pluginInfo.getVersion();
                                    // Parsed as a decimal int. A non-numeric value throws inside
                                    // the map step, and RxJava sends that to onError, which calls
                                    // finished().
                                    int remoteVersion = Integer.parseInt(remotePluginInfoBean.getPlugVersion());
                                    Log.e(TAG, "updatePlugin,localVersion:" + localVersion);
                                    Log.e(TAG, "updatePlugin,remoteVersion:" + remoteVersion);
                                    // Example: local 3, remote 5 → outdated. A local version above
                                    // the remote one falls through both branches and nothing
                                    // happens.
                                    if (localVersion < remoteVersion) {

                                        // Flag true: login and main are left alone, freshman and
                                        // silent plugins are queued, and all other plugins are
                                        // marked.
                                        if (spUtils.getBoolean("freshmanAutoLogin")) {
                                            // Empty branch: login and main are neither queued nor
                                            // marked while the flag is set.
                                            if ("app.login".equals(pluginInfo.getAlias()) || "app.main".equals(pluginInfo.getAlias())) {

                                            } else {
                                                // Silent means the remote field equals the string
                                                // "1"; any other value, including null, counts as
                                                // not silent.
                                                if ("app.freshman".equals(pluginInfo.getAlias()) || "1".equals(remotePluginInfoBean.getSilent())) {
                                                    //freshman插件或静默插件
                                                    Log.e(TAG, "updatePlugin,pluginInfo.getVersion() < remoteVersion:是freshman");
                                                    reso.add(remotePluginInfoBean);
                                                } else {
                                                    //非静默插件
                                                    PluginStatusController.setStatus(pluginInfo.getAlias(), pluginInfo.getVersion(), -2);
                                                }

                                            }
                                        } else {
                                            // Flag false: freshman is skipped entirely; main,
                                            // login and silent plugins are queued and the rest are
                                            // marked.
                                            if ("app.freshman".equals(pluginInfo.getAlias())) {

                                            } else {
                                                if ("app.main".equals(pluginInfo.getAlias()) || "app.login".equals(pluginInfo.getAlias()) || "1".equals(remotePluginInfoBean.getSilent())) {
                                                    //内置插件或静默插件
                                                    Log.e(TAG, "updatePlugin,pluginInfo.getVersion() < remoteVersion:是内置或静默");
                                                    reso.add(remotePluginInfoBean);
                                                } else {
                                                    //非静默插件
                                                    Log.e(TAG, "updatePlugin,pluginInfo.getVersion() < remoteVersion:非静默");

                                                    // Only the status changes; the plugin is not
                                                    // downloaded, and the status is recorded against the
                                                    // installed version.
                                                    PluginStatusController.setStatus(pluginInfo.getAlias(), pluginInfo.getVersion(), -2);
                                                }
                                            }
                                        }

                                    } else if (localVersion == remoteVersion) {//版本号相同，根据md5判断是否要更新
                                        // With equal versions, an update needs a non-empty local
                                        // hash that differs from the server's. Example: local
                                        // "ab…1" and remote "ab…2" → candidate; a null local hash
                                        // → nothing. The comparison is case-sensitive.
                                        if (!TextUtils.isEmpty(localMd5) && !localMd5.equals(remotePluginInfoBean.getFileMd5())) {
                                            // Same queue-or-mark rules as the higher-version
                                            // branch above.
                                            if (spUtils.getBoolean("freshmanAutoLogin")) {
                                                if ("app.login".equals(pluginInfo.getAlias()) || "app.main".equals(pluginInfo.getAlias())) {

                                                } else {
                                                    if ("app.freshman".equals(pluginInfo.getAlias()) || "1".equals(remotePluginInfoBean.getSilent())) {
                                                        //freshman插件或静默插件
                                                        Log.e(TAG, "updatePlugin,pluginInfo.getVersion() < remoteVersion:是freshman");
                                                        reso.add(remotePluginInfoBean);
                                                    } else {
                                                        //非静默插件
                                                        PluginStatusController.setStatus(pluginInfo.getAlias(), pluginInfo.getVersion(), -2);
                                                    }

                                                }
                                            } else {
                                                if ("app.freshman".equals(pluginInfo.getAlias())) {

                                                } else {
                                                    if ("app.main".equals(pluginInfo.getAlias()) || "app.login".equals(pluginInfo.getAlias()) || "1".equals(remotePluginInfoBean.getSilent())) {
                                                        //内置插件或静默插件
                                                        Log.e(TAG, "updatePlugin,pluginInfo.getVersion() = remoteVersion:是内置或静默");
                                                        reso.add(remotePluginInfoBean);
                                                    } else {
                                                        //非静默插件
                                                        Log.e(TAG, "updatePlugin,pluginInfo.getVersion() = remoteVersion:非静默");
                                                        PluginStatusController.setStatus(pluginInfo.getAlias(), pluginInfo.getVersion(), -2);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Not installed: flag true queues only app.freshman; flag
                                    // false queues only app.login and app.main. All other plugins
                                    // are ignored, and none is marked.
                                    Log.e(TAG, "updatePlugin,pluginInfo==null");
                                    if (spUtils.getBoolean("freshmanAutoLogin")) {
                                        if ("app.freshman".equals(remotePluginInfoBean.getPlugName())) {
                                            //freshman插件
                                            reso.add(remotePluginInfoBean);
                                        }
                                    } else {
                                        if ("app.login".equals(remotePluginInfoBean.getPlugName()) || "app.main".equals(remotePluginInfoBean.getPlugName())) {
                                            reso.add(remotePluginInfoBean);
                                        }
                                    }
                                }
                            }
                            // reso can be empty, for example when every plugin is current; onNext
                            // then calls finished() without downloading.
                            remotePluginInfoBeanList.setArray(reso);
                        }
                        return remotePluginInfoBeanList;
                    }
                });

        remoteVersion.getRemoteVersionInfo(observable, new Subscriber<RemotePluginInfo<List<RemotePluginBean>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "updatePlugin,onError:getMessage=" + e.getMessage());
                // Errors from the request or from the filter both end the update here.
                itkPluginUpdate.finished();
            }

            @Override
            public void onNext(RemotePluginInfo<List<RemotePluginBean>> info) {
                if (info == null) {
                    Log.e(TAG, "updatePlugin,onNext,info is null");
                    itkPluginUpdate.finished();
                    return;
                }
                if (info.getArray() == null || info.getArray().size() == 0) {
                    Log.e(TAG, "updatePlugin,onNext,info.getArray() is null");
                    itkPluginUpdate.finished();
                } else {
                    if (info.getArray().get(0) == null) {
                        Log.e(TAG, "updatePlugin,onNext,info.getArray().get(0) is null");
                        itkPluginUpdate.finished();
                    } else {
                        Log.e(TAG, "updatePlugin,onNext,pluginList=" + info.toString());
                        // The whole filtered list is passed on; the index-0 check above only
                        // guards against a null first entry.
                        downPlugins(context, mAppPluginIP, info.getArray(), itkPluginUpdate);
                    }
                }
            }


        });

    }

    /**
     * Downloads one plugin and installs it if its MD5 matches, then launches intent and notifies
     * plistener. It shows a progress dialog only when intent is non-null.
     */
    private void downPlugin(Context context, String mAppPluginIP, RemotePluginBean remotePluginBean, Intent intent) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            PluginToast.showLong(context, "请检测网络重试");
            return;
        }

        // A visible dialog means another single download is still running; this call returns
        // without notifying plistener.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                return;
            }
        }

        if (remotePluginBean == null) {
            return;
        }

        // installLatestPlugin always passes a non-null intent here, because its onNext returns
        // earlier when intent is null.
        if (intent != null) {
            progressDialog = new ProgressDialog(context);
            // Both numbers are in KB, because the progress handler below divides bytes by 1024
            // before setting them.
            progressDialog.setProgressNumberFormat("%1d KB/%2d KB");
            progressDialog.setTitle("正在加载...");
            progressDialog.setMessage(remotePluginBean.getPlugVersionDesc());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);//不可取消
            progressDialog.show();
        }


        // The handler registered with ProgressHelper.setProgressHandler at the end of this method
        // updates the dialog and sets downloadDone.
        PluginDownloadMoudle pluginDownloadMoudle = new PluginDownloadMoudle(mAppPluginIP, ProgressHelper.addProgressListener());
        PluginApi pluginApi = pluginDownloadMoudle.createService(PluginApi.class);


        // The download, file write, hash check and install all run inside this call. Any
        // exception, including the MD5 failures thrown below, goes to the subscriber's onError.
        Observable observable = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Log.e(TAG, "downloadPlugins,call");
                try {
                    Response<ResponseBody> response = pluginApi.downLoadPlugin(remotePluginBean.getPlugUrl()).execute();
                    //下载文件至缓存目录
                    File pluginFile = createPluginFile(context, response, remotePluginBean.getPlugName());

                    // A failed write yields a null file. new FileInputStream(null) then throws a
                    // NullPointerException that getFileMD5 does not catch, so the catch below
                    // reports it through onError.
                    String downloadMd5 = getFileMD5(pluginFile);
                    //比较下载文件md5和服务器md5
                    if (downloadMd5 != null && remotePluginBean.getFileMd5() != null) {
                        // getFileMD5 returns 32 lowercase hex digits, so this exact comparison
                        // needs the server's hash in the same lowercase form.
                        if (downloadMd5.equals(remotePluginBean.getFileMd5())) {//是否等于服务器md5
                            //md5匹配才安装
                            Log.e(TAG, "downloadPlugins,md5 equals，RePlugin.install .downloadMd5=" + downloadMd5 + "; remoteMd5=" + remotePluginBean.getFileMd5());
                            // install receives the cached apk's absolute path.
                            PluginInfo pluginInfo = RePlugin.install(pluginFile.getAbsolutePath());//插件安装
                            RePlugin.preload(pluginInfo);//插件预加载
                            // If the installed alias differs from the requested name, the plugin
                            // is uninstalled and no hash is stored, but the stream still
                            // completes. A null pluginInfo falls to the else branch and stores the
                            // hash.
                            if (pluginInfo != null && !pluginInfo.getAlias().equals(remotePluginBean.getPlugName())) {//返回的是被安装插件的信息
                                //若别名不正确，则卸载掉
                                RePlugin.uninstall(pluginInfo.getAlias());
                            } else {
                                //存本地Md5
                                setLoalPluginMd5(context, remotePluginBean.getPlugName(), remotePluginBean.getFileMd5());
                            }
                        } else {
                            // Nothing is installed; the exception below goes to onError, which
                            // shows a toast and calls plistener.onFailure.
                            Log.e(TAG, "downloadPlugins,md5 don't equals，RePlugin.can't install .downloadMd5=" + downloadMd5 + "remoteMd5" + remotePluginBean.getFileMd5());
                            // Not installed, so nothing is opened: reported as a failure.
                            throw new IOException("plugin md5 does not match");
                        }
                    } else {
                        Log.e(TAG, "downloadPlugins,md5 didnt exist，RePlugin.can't install .");
                        throw new IOException("plugin md5 missing");
                    }

                    // Reached only after an install attempt. The subscriber's onCompleted then
                    // checks downloadDone before it launches anything.
                    subscriber.onCompleted();
                    Log.e(TAG, "subscriber.onCompleted()执行了");
                    subscriber.unsubscribe();
                } catch (Exception e) {
                    Log.e(TAG, "e=" + e.toString());
                    subscriber.onError(e);
                }
            }
        });

        // Success needs both this onCompleted and downloadDone. If the progress handler never saw
        // done, it returns before the launch, the dialog dismissal and the listener call.
        pluginDownloadMoudle.downloadPlugins(observable, new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                Log.e(TAG, "downloadPlugins,onCompleted");
                if (context == null || !downloadDone) {
                    return;
                }
                // Reset before the launch so that the next download starts with the flag false.
                downloadDone = false;

                if (intent == null) {
                    return;
                }
                // Started after install and preload, then the dialog is dismissed.
                RePlugin.startActivity(context, intent);

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // plistener is whichever listener the latest startActivity call stored, and it is
                // null if that overload was never used.
                if (plistener != null)
                    plistener.onSuccess();
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "downloadPlugins,onError");
                Log.e(TAG, "throwable=" + throwable.toString());
                throwable.printStackTrace();
                if (context == null) {
                    return;
                }
                // Shown for any failure in the stream, including a hash mismatch, a missing hash
                // or a failed write.
                PluginToast.showLong(context, "跳转失败，请重试");

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                if (plistener != null)
                    plistener.onFailure();
            }

            @Override
            public void onNext(Integer o) {
                if (o != null) {
                    Log.e(TAG, "integer=" + o.toString());
                }
            }


        });
        // Registered after the subscription has started; progress and total arrive in bytes.
        // Example: total 2,560,000 and progress 1,280,000 give a dialog max of 2500 and a position
        // of 1250 KB.
        ProgressHelper.setProgressHandler(new DownloadProgressHandler() {
            @Override
            protected void onProgress(long progress, long total, boolean done) {
                // Without an intent no dialog exists, so progress is ignored and downloadDone is
                // never set from this handler.
                if (intent == null) {
                    return;
                }
                Log.e("是否在主线程中运行", String.valueOf(Looper.getMainLooper() == Looper.myLooper()));
                Log.e("onProgress", String.format("%d%% done\n", (100 * progress) / total));
                Log.e("done", TAG + String.valueOf(done));
                if (progressDialog != null) {
                    progressDialog.setMax((int) (total / 1024));
                    progressDialog.setProgress((int) (progress / 1024));
                }


                // This handler is the only code that sets the flag; onCompleted above reads it.
                if (done) {
                    downloadDone = true;
                }
            }
        });

    }

    /**
     * Downloads and installs a list of plugins one after another, then calls
     * itkPluginUpdate.finished() whether the stream completes or fails.
     */
    private void downPlugins(Context context, String mAppPluginIP, List<RemotePluginBean> remotePluginInfoBeans, ITKPluginUpdate itkPluginUpdate) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            PluginToast.showLong(context, "请检测网络重试");
            itkPluginUpdate.finished();
            return;
        }

        // An empty or null list ends the update at once.
        if (remotePluginInfoBeans == null || remotePluginInfoBeans.size() <= 0) {
            itkPluginUpdate.finished();
            return;
        }

        PluginDownloadMoudle pluginDownloadMoudle = new PluginDownloadMoudle(mAppPluginIP, ProgressHelper.addProgressListener());
        PluginApi pluginApi = pluginDownloadMoudle.createService(PluginApi.class);


        // A hash mismatch or missing hash for one plugin is only logged, and the loop moves to the
        // next. An exception, such as a network error or a null file, stops the loop and goes to
        // onError.
        Observable observable = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                Log.e(TAG, "downloadPlugins,call");
                try {
                    for (int i = 0; i < remotePluginInfoBeans.size(); i++) {
                        Log.e(TAG, "i=" + i);
                        // Changes the message only if a single-download dialog is already showing;
                        // this method creates no dialog of its own.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.setMessage(remotePluginInfoBeans.get(i).getPlugVersionDesc());
                            }
                        }
                        // Each request blocks until its response arrives, so the plugins download
                        // one at a time in list order.
                        Response<ResponseBody> response = pluginApi.downLoadPlugin(remotePluginInfoBeans.get(i).getPlugUrl()).execute();
                        File pluginFile = createPluginFile(context, response, remotePluginInfoBeans.get(i).getPlugName());//下载文件至缓存目录

                        String downloadMd5 = getFileMD5(pluginFile);

                        //比较下载文件md5和服务器md5
                        if (downloadMd5 != null && remotePluginInfoBeans.get(i).getFileMd5() != null) {
                            if (downloadMd5.equals(remotePluginInfoBeans.get(i).getFileMd5())) {//是否等于服务器md5
                                //md5匹配才安装
                                Log.e(TAG, "downloadPlugins,md5 equals，RePlugin.install .downloadMd5=" + downloadMd5 + "remoteMd5" + remotePluginInfoBeans.get(i).getFileMd5());
                                PluginInfo pluginInfo = RePlugin.install(pluginFile.getAbsolutePath());//插件安装
                                RePlugin.preload(pluginInfo);//插件预加载
                                // Same alias check as the single download: on a mismatch the
                                // plugin is uninstalled and no hash is stored.
                                if (pluginInfo != null && !pluginInfo.getAlias().equals(remotePluginInfoBeans.get(i).getPlugName())) {//返回的是被安装插件的信息
                                    //若别名不正确，则卸载掉
                                    RePlugin.uninstall(pluginInfo.getAlias());
                                } else {
                                    //存本地Md5
                                    setLoalPluginMd5(context, remotePluginInfoBeans.get(i).getPlugName(), remotePluginInfoBeans.get(i).getFileMd5());
                                }
                            } else {
                                Log.e(TAG, "downloadPlugins,md5 don't equals，RePlugin.can't install .downloadMd5=" + downloadMd5 + "remoteMd5" + remotePluginInfoBeans.get(i).getFileMd5());
                            }
                        } else {
                            Log.e(TAG, "downloadPlugins,md5 didnt exist，RePlugin.can't install .");
                        }


                    }

                    subscriber.onCompleted();
                    Log.e(TAG, "subscriber.onCompleted()执行了");
                    subscriber.unsubscribe();
                } catch (Exception e) {
                    Log.e(TAG, "e=" + e.toString());
                    subscriber.onError(e);
                }
            }
        });

        pluginDownloadMoudle.downloadPlugins(observable, new Subscriber<Integer>() {
            @Override
            public void onCompleted() {
                Log.e(TAG, "downloadPlugins,onCompleted");
                // finished() comes before the downloadDone check, so the caller is notified even
                // when the flag is false.
                itkPluginUpdate.finished();
                if (context == null || !downloadDone) {
                    return;
                }
                // downloadDone is shared with downPlugin; it is reset only when it was true.
                downloadDone = false;
            }

            @Override
            public void onError(Throwable throwable) {
                Log.e(TAG, "downloadPlugins,onError");
                Log.e(TAG, "throwable=" + throwable.toString());
                throwable.printStackTrace();
                // finished() is called before the context check, so the caller is notified even
                // without a context.
                itkPluginUpdate.finished();
                if (context == null) {
                    return;
                }
                PluginToast.showLong(context, "跳转失败，请重试");

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onNext(Integer o) {
                if (o != null) {
                    Log.e(TAG, "integer=" + o.toString());
                }
            }


        });

    }


    /**
     * Install plugin from a local apk file.
     *
     * @param context
     * @param pluginApkPath
     * @param intent
     */
    public void installPlugin(Context context, String pluginApkPath, Intent intent) {
        // Installs from a local file without an MD5 check and starts the intent only when RePlugin
        // returns plugin info.
        File pluginFile = new File(pluginApkPath);
        // The toast text ends with true or false, showing whether the file exists.
        PluginToast.showShort(context, "本地，有新功能吗？" + pluginFile.exists());
        if (pluginFile.exists()) {
            PluginInfo pluginInfo = RePlugin.install(pluginApkPath);//插件安装
            RePlugin.preload(pluginInfo);
            if (pluginInfo != null) {
                // Changes the caller's intent; FLAG_ACTIVITY_NEW_TASK lets the start work from a
                // context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RePlugin.startActivity(context, intent);
            } else {
                PluginToast.showShort(context, "本地，插件安装失败了。。。");
            }

        } else {
            PluginToast.showShort(context, "本地，该功能正在开发中，敬请期待。");
        }
    }

    /**
     * Get Md5 code from Preference, falling back to the plugin apk file
     *
     * @param info
     * @return
     */
    private String getLocalPluginMd5(Context context, PluginInfo info) {
        // Returns null for null info. The preference key is alias + "_md5", the same key
        // setLoalPluginMd5 writes with the plugin name, which the download code keeps equal to the
        // alias.
        if (info == null)
            return null;
        String md5 = (String) PluginSPUtils.getSP(context, info.getAlias() + "_md5", "");
        if (TextUtils.isEmpty(md5)) {
            // An empty stored value falls back to hashing the installed apk, which gives null if
            // that file cannot be read.
            md5 = getFileMD5(info.getApkFile());
        }
        return md5;
    }

    /**
     * Get file Md5
     *
     * @param file
     */
    private String getFileMD5(File file) {
        // Hashes by reading the file through a DigestInputStream, so every byte that is read also
        // updates the MD5 digest.
        try {
            // 拿到一个MD5转换器
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            // 使用DigestInputStream
            FileInputStream fileInputStream = new FileInputStream(file);
            DigestInputStream digestInputStream = new DigestInputStream(fileInputStream, messageDigest);

            // read的过程中进行MD5处理，直到读取完文件
            byte[] buffer = new byte[8986];
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reading until -1 makes sure the digest covers the whole file before digest() is
            // called.
            while (digestInputStream.read(buffer) != -1) {
                byteArrayOutputStream.write(buffer);
            }
            // 拿到摘要
            byte[] digests = messageDigest.digest();
            // 转换为十六进制
            StringBuffer hexString = new StringBuffer();
            // 把每一个byte 做一个与运算 0xff;
            for (int i = 0; i < digests.length; i++) {
                // Masking with 0xff turns a signed byte into 0..255. Example: byte -1 → "ff"; byte
                // 10 → "a", padded below to "0a"; 16 bytes give 32 hex digits.
                String hex = Integer.toHexString(0xff & digests[i]);
                if (hex.length() == 1) {
                    // 如果是一位的话，前面补上一个0
                    hexString.append('0').append(hex);
                } else {
                    hexString.append(hex);
                }
            }
            return hexString.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached on an I/O error, such as a missing file, or when MD5 is unavailable.
        return null;
    }

    /**
     * Create Plugin File
     *
     * @param context
     * @param response
     * @param pluginName
     * @return the written file, or null on failure
     */
    private File createPluginFile(Context context, Response<ResponseBody> response, String pluginName) {
        // Streams the response body into <cacheDir>/<pluginName>.apk, replacing any earlier file
        // with that name.
        InputStream inputStream = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;

        try {
            // For a non-2xx response Retrofit's body() is null; the exception this raises is
            // caught below, and null is returned.
            inputStream = response.body().byteStream();

            // Reusing the same name means each download of a plugin overwrites the last one in the
            // cache.
            File pluginFile = new File(context.getCacheDir(), pluginName + ".apk");

            if (pluginFile.exists()) {
                pluginFile.delete();
            }

            pluginFile.createNewFile();
            fos = new FileOutputStream(pluginFile);

            bis = new BufferedInputStream(inputStream);
            byte[] buffer = new byte[1024];
            int len = 0;

            // Only len bytes are written each time, so a short final read adds no stale buffer
            // data to the file.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                fos.flush();
            }
            return pluginFile;
        } catch (Exception e) {
            // Any failure gives null; both download methods then fail at the hash step.
            return null;
        } finally {
            // Each stream is closed in its own try, so a failed close does not skip the others.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Save Md5 to Preference
     *
     * @param context
     * @param pluginName
     * @param md5
     */
    private void setLoalPluginMd5(Context context, String pluginName, String md5) {
        // An empty hash is not saved, so getLocalPluginMd5 later falls back to hashing the
        // installed apk.
        if (!TextUtils.isEmpty(md5)) {
            PluginSPUtils.putSP(context, pluginName + "_md5", md5);
        }
    }


}
