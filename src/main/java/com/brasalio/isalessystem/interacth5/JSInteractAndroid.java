/*
 * Bridges a WebView page and native Android code. Methods annotated for JavaScript can be called
 * from page script to open native screens, close the activity or start a document share. The other
 * public methods are called from native code to run script in the page or to share to WeChat. A
 * document share stores the title, URL, introduction and callback name in fields and posts an
 * event on EventBus; those same fields are read later when a download completes or a share result
 * comes back. File shares go through DownloadManager into a timestamped folder, and a broadcast
 * receiver matches the completion by task id before handing the file to WeChatShareUtil.
 */
package com.brasalio.isalessystem.interacth5;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.qihoo360.replugin.RePlugin;
import com.brasalio.isalessystem.common.utils.MyLog;
import com.brasalio.isalessystem.common.utils.MyToast;
import com.brasalio.isalessystem.common.utils.WeChatShareUtil;
import com.brasalio.isalessystem.module.knowledge_library.BigPhotoBrowseActivity;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JSInteractAndroid {
    /**
     * Copied into each H5ShareDocumentResult that shareDocumentByNative posts, and replaceable
     * through setTag.
     */
    private String tag;
    private Activity activity;
    private WebView webView;
    private String documentTitle;
    private String documentUrl;
    //文件分享专用名称
    private String mPartDocumentTitle = System.currentTimeMillis() + "/";
    /**
     * Default folder made of a fixed storage root plus the timestamp folder. shareToWeChatFriends
     * rebuilds it before each download, and the receiver joins it with documentTitle to find the
     * downloaded file.
     */
    private String mFilePath = "/storage/emulated/0/com.brasalio.isalessystem/" + mPartDocumentTitle;
    private String documentIntroduce;
    private String nativeShareCallBackName;//native分享回调function名
    private String h5ShareCallBackName;//h5分享回调function名
    private String h5ShareUrl;//h5分享地址
    private boolean mShareFile;
    private DownloadManager downloadManager = null;
    /**
     * Id returned by the latest enqueue. Each new download overwrites it, so the receiver reacts
     * only to the most recent one.
     */
    private long mTaskId = 0;
    /**
     * Set after registering the receiver on the activity so repeated downloads do not register it
     * twice; the receiver clears it when it unregisters itself.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Static, so the value is shared by every instance; it is passed with the three plugin fields
     * below to WeChatShareUtil.getInstance on each share.
     */
    public static String mTag = "";
    //RePlugin
    private static String mPluginName = "app";
    private static String mPluginClassName = "com.brasalio.isalessystem.interacth5.JSInteractAndroid";
    private static String mPluginMethodName = "";

    /**
     * Keeps the activity used to start screens and register the receiver, and the WebView that
     * receives scripts.
     */
    public JSInteractAndroid(String tag, Activity activity, WebView webView) {
        this.tag = tag;
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public void toPosterList(){
        MyLog.wtf("dev", "互动访客跳转到微海报首页");
        // The intent is built through RePlugin for a class inside the plugin named app.selfcenter,
        // not for a class of this app.
        Intent mIntent = RePlugin.createIntent("app.selfcenter", "com.symerio.app.selfcenter.micropost.activity.MicroPostActivity");
        activity.startActivity(mIntent);
    }

    @JavascriptInterface
    public void openImageToZoom(String str) {
        try {
            // Expects a JSON string with a url key; a malformed string or a missing key throws
            // JSONException, and then no screen opens.
            JSONObject jsonObject = new JSONObject(str);
            String imgUrl =  jsonObject.getString("url");
            Intent intent = new Intent();
            intent.putExtra("imgUrl", imgUrl);
            intent.setClass(activity, BigPhotoBrowseActivity.class);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is ignored; both overloads only finish the hosting activity.
     */
    @JavascriptInterface
    public void closeByNative(String str) {
        activity.finish();
    }

    @JavascriptInterface
    public void closeByNative() {
        activity.finish();
    }

    /**
     * Has no JavaScript annotation, so it is called from native code to run ISALES.ready() in the
     * page; the argument is unused. evaluateJavascript exists only from API 19, so older devices
     * load a javascript: URL instead, which returns no value.
     */
    public void ready(String str) {
        MyLog.wtf("H5更多功能", "android调用了js");
        if (Build.VERSION.SDK_INT >= 19) {
            MyLog.wtf("H5更多功能", "高版本");
            String script = "javascript:ISALES.ready()";
            MyLog.wtf("H5更多功能", "script=" + script);
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    MyLog.wtf("H5更多功能_onReceiveValue", "value=" + value);
                }
            });
        } else {
            MyLog.wtf("H5更多功能", "低版本");
            webView.loadUrl("javascript:ISALES.ready()");
        }
    }

    /*** 原生分享接口 ***/
    @JavascriptInterface
    public void shareDocumentByNative(String s) {
        // Marks a file share and clears any earlier h5 share URL before parsing.
        mShareFile = true;
        h5ShareUrl = null;
        try {
            // All four keys are required: if one is missing, getString throws and the method
            // returns without posting the event. Fields read before the failure keep their new
            // values, and the rest keep their old ones.
            JSONObject jsonObject = new JSONObject(s);
            documentTitle = jsonObject.getString("documentTitle");
            documentUrl = jsonObject.getString("documentUrl");
            documentIntroduce = jsonObject.getString("documentIntroduce");
            h5ShareCallBackName = jsonObject.getString("callBackName");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        MyLog.wtf("封装_JS->Android_2", "shareJSCallAndroid = \n" + "documentTitle:" + documentTitle + "\n" + "documentUrl:" + documentUrl +
                "\n" + "documentIntroduce:" + documentIntroduce +
                "\n" + "ShareCallBackName:" + h5ShareCallBackName);
        // The event carries only the tag; the document details stay in this object's fields and
        // are read through the getters below.
        EventBus.getDefault().post(new H5ShareDocumentResult(tag));
    }

    /*** 原生分享完成回调 ***/
    public void shareBack(H5ShareResult H5ShareDocumentResult) {
        MyLog.wtf("H5分享_回调", "执行了");
        Gson gson = new Gson();
        MyLog.wtf("H5分享_回调", gson.toJson(H5ShareDocumentResult));
        //native分享回调
        if (nativeShareCallBackName != null && !TextUtils.isEmpty(nativeShareCallBackName)) {
            // The result is serialized with Gson and wrapped in single quotes, so the page
            // function gets one JSON string argument; for a name onShared this gives
            // javascript:onShared('{...}').
            String script = "javascript:" + nativeShareCallBackName + "('" + gson.toJson(H5ShareDocumentResult) + "')";
            if (Build.VERSION.SDK_INT >= 19) {
                MyLog.wtf("H5分享native回调", "高版本");
                MyLog.wtf("H5分享native回调", "script=" + script);
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        MyLog.wtf("H5分享native回调_onReceiveValue", "value=" + value);
                    }
                });
            } else {
                MyLog.wtf("H5分享native回调", "低版本");
                webView.loadUrl(script);
            }
        }
        //h5分享回调
        if (h5ShareCallBackName != null && !TextUtils.isEmpty(h5ShareCallBackName)) {
            // Same call for the callback name that shareDocumentByNative read from the page.
            String script = "javascript:" + h5ShareCallBackName + "('" + gson.toJson(H5ShareDocumentResult) + "')";
            if (Build.VERSION.SDK_INT >= 19) {
                MyLog.wtf("H5分享h5回调", "高版本");
                MyLog.wtf("H5分享h5回调", "script=" + script);
                webView.evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        MyLog.wtf("H5分享h5回调_onReceiveValue", "value=" + value);
                    }
                });
            } else {
                MyLog.wtf("H5分享h5回调", "低版本");
                webView.loadUrl(script);
            }
        }
    }


    /*** 下载并保存微信分享 ***/
    public void shareToWeChatFriends(String docName, String docUrl, String docType) {
        MyLog.wtf("dev", docName + docUrl + docType);
        //根据存储状态确定保存路径
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Environment.getExternalStorageDirectory().getPath() != "") {
                mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.brasalio.isalessystem/" + mPartDocumentTitle;
            }
        } else {
            mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.brasalio.isalessystem/" + mPartDocumentTitle;
        }
        // Rejects a docName that would resolve outside the timestamp folder, such as one starting
        // with ../, before any folder is made or download started.
        if (!isInsideFolder(new File(mFilePath), docName)) {
            MyToast.showShort("分享微信失败");
            return;
        }
        //判断文件路径是否存在
        File file = Environment.getExternalStoragePublicDirectory(mFilePath);
        // Creates the download folder when absent, before the request is queued.
        if (!file.exists()) {
            file.mkdirs();
        }
        //解析网络链接
        Uri resource = Uri.parse(docUrl);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        // The destination is relative to the external storage root. The receiver shares mFilePath
        // plus documentTitle, so the share finds this file only when docName equals the
        // documentTitle read by shareDocumentByNative.
        request.setDestinationInExternalPublicDir("/com.brasalio.isalessystem/" + mPartDocumentTitle, docName);
        downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system service runs the download, and completion arrives as
        // a broadcast.
        mTaskId = downloadManager.enqueue(request);
        //下载任务广播接收器
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registers only when not yet registered. If a second download starts before the first
        // finishes, mTaskId holds the newer id and the earlier completion is ignored.
        if (!mReceiverRegistered) {
            activity.registerReceiver(receiver, filter);
            mReceiverRegistered = true;
        }
    }

    //文件分享回调
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other downloads, or with no id (default -1), are ignored and leave
            // the receiver registered.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mTaskId) {
                return;
            }
            // Unregisters itself on its matching completion, so the next shareToWeChatFriends call
            // registers it again.
            activity.unregisterReceiver(this);
            mReceiverRegistered = false;
            //查询下载状态
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mTaskId);
            Cursor cursor = downloadManager.query(query);
            // An empty cursor skips the switch, and the cursor is closed in either case.
            if (cursor.moveToFirst()) {
                // Only STATUS_SUCCESSFUL leads to a share; every other status shows the failure
                // toast.
                switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    case DownloadManager.STATUS_PAUSED:
                        MyLog.wtf("dev", "文件分享--下载暂停");
                        MyToast.showShort("分享微信失败");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        MyLog.wtf("dev", "文件分享--下载延迟");
                        MyToast.showShort("分享微信失败");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        MyLog.wtf("dev", "文件分享--正在下载");
                        MyToast.showShort("分享微信失败");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        MyLog.wtf("dev", "文件分享--下载完成");
                        // Repeats the folder check for documentTitle, the name that is actually
                        // joined to mFilePath for the share.
                        if (!isInsideFolder(new File(mFilePath), documentTitle)) {
                            MyToast.showShort("分享微信失败");
                            break;
                        }
                        WeChatShareUtil.getInstance(activity, mTag, mPluginName, mPluginClassName, mPluginMethodName)
                                .ShareFile(mFilePath + documentTitle, documentTitle, documentIntroduce);
                        break;
                    case DownloadManager.STATUS_FAILED:
                        MyLog.wtf("dev", "文件分享--下载失败");
                        MyToast.showShort("分享微信失败");
                        break;
                }
            }
            cursor.close();
        }
    };

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first. With base /s/app/123,
     * the name a.pdf gives /s/app/123/a.pdf, which starts with /s/app/123/ and passes. The name
     * ../a.pdf becomes /s/app/a.pdf and fails, and the name . equals the base itself and fails
     * because of the trailing separator. A null name or an IOException also gives false.
     */
    private static boolean isInsideFolder(File base, String name) {
        if (name == null) {
            return false;
        }
        try {
            String basePath = base.getCanonicalPath();
            String target = new File(base, name).getCanonicalPath();
            return target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 分享到微信好友
     */
    public void shareToWeChatFriends(String url, String title, Bitmap bitmap, String docType) {
        // A null or empty url only shows a toast. Otherwise WeChatShareUtil gets the url with a
        // final argument of 0, the only difference from shareToWeChatField, which passes 1.
        if (TextUtils.isEmpty(url)) {
            MyToast.showShort("分享微信失败");
            return;
        }
        WeChatShareUtil.getInstance(activity, mTag, mPluginName, mPluginClassName, mPluginMethodName)
                .shareUrl(url, title, bitmap, docType, 0);
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWeChatField(String url, String title, Bitmap bitmap, String docType) {
        // Same check as the friends share, with its own toast text.
        if (TextUtils.isEmpty(url)) {
            MyToast.showShort("分享朋友圈失败");
            return;
        }
        WeChatShareUtil.getInstance(activity, mTag, mPluginName, mPluginClassName, mPluginMethodName)
                .shareUrl(url, title, bitmap, docType, 1);
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Replaces the activity that all later launches, closes, registrations and shares use.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * These getters return what shareDocumentByNative last read; each stays null until that method
     * has read its key.
     */
    public String getDocumentTitle() {
        return documentTitle;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public String getDocumentIntroduce() {
        return documentIntroduce;
    }
}
