/*
 * Wraps the com.tencent.wework API in one shared instance that sends links, text, files, images
 * and videos. A getInstance overload must run first: it unregisters any earlier API handle, then
 * builds and registers a new one, so the share methods have an api to send through. The long
 * overload also stores the corp id, agent id and schema in static fields, and every message
 * carries them. Each share method fills one media object with this app's package name, label and
 * those ids before sending it.
 */
package com.brasalio.isalessystem.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.brasalio.isalessystem.App;
import com.tencent.wework.api.IWWAPI;
import com.tencent.wework.api.WWAPIFactory;
import com.tencent.wework.api.model.WWMediaFile;
import com.tencent.wework.api.model.WWMediaImage;
import com.tencent.wework.api.model.WWMediaLink;
import com.tencent.wework.api.model.WWMediaMergedConvs;
import com.tencent.wework.api.model.WWMediaText;
import com.tencent.wework.api.model.WWMediaVideo;

public class CompanyWeChatShareUtil {

    /**
     * Created lazily; every getInstance call reuses it and swaps its API handle.
     */
    public static CompanyWeChatShareUtil weChatShareUtil;
    private Context context;
    private IWWAPI api;
    private byte[] bytes;
    /**
     * These start empty, and only the long getInstance overload sets them. Because they are
     * static, each later registration and message uses the last values set.
     */
    public static String APPID ="";
    public static String AGENTID ="";
    public static String SCHEMA ="";
    public static String mTag;
    public static String mPluginName;
    public static String mPluginClassName;
    public static String mPluginMethodName;

    /**
     * Keeps the earlier ids and schema, so registration uses whatever SCHEMA holds, which is empty
     * until the long overload has run.
     */
    public static CompanyWeChatShareUtil getInstance(Context context) {
        if (weChatShareUtil==null) {
            weChatShareUtil = new CompanyWeChatShareUtil();
        }
        if (weChatShareUtil.api != null) {
            weChatShareUtil.api.unregisterApp();
        }
        weChatShareUtil.context = context;
        weChatShareUtil.regToWx();
        return weChatShareUtil;
    }


    /**
     * Reuses the instance and re-registers like the short overload, but first saves the plugin
     * names, corp id, agent id and schema; SCHEMA must be set before regToWx reads it.
     */
    public static CompanyWeChatShareUtil getInstance(Context context, String mTag,String mPluginName,String mPluginClassName,String mPluginMethodName,String appId, String agentId, String schema) {
        if (weChatShareUtil==null) {
            weChatShareUtil = new CompanyWeChatShareUtil();
        }
        if (weChatShareUtil.api != null) {
            weChatShareUtil.api.unregisterApp();
        }
        weChatShareUtil.context = context;
        weChatShareUtil.mTag = mTag;
        weChatShareUtil.mPluginName = mPluginName;
        weChatShareUtil.mPluginClassName = mPluginClassName;
        weChatShareUtil.mPluginMethodName = mPluginMethodName;
        weChatShareUtil.APPID = appId;
        weChatShareUtil.AGENTID = agentId;
        weChatShareUtil.SCHEMA = schema;
        weChatShareUtil.regToWx();
        return weChatShareUtil;
    }

    /**
     * Builds the handle from the application context, not the one passed in, and registers it
     * under the current SCHEMA.
     */
    private void regToWx() {
        api = WWAPIFactory.createWWAPI(App.getAppContext());
        api.registerApp(SCHEMA);
    }

    /**
     * appId and agentId come from the static config, so they are empty strings unless the long
     * getInstance overload has run.
     */
    public void shareUrl(String thumbUrl,String url, String title,String des,String tag){
        WWMediaLink link = new WWMediaLink();
        link.thumbUrl = thumbUrl; // 缩略图地址
        link.webpageUrl = url; // 分享地址
        link.title = title; // 标题
        link.description = des; // 描述
        link.appPkg = App.getAppContext().getPackageName(); // 分享来源的包名
        link.appName =    getAppName(App.getAppContext()); // 分享来源的appname
        link.appId = APPID; // 企业的corpid
        link.agentId = AGENTID; // 企业微信中的应用id
        api.sendMessage(link);
    }

    /**
     * The content goes into the constructor; the same source package, label and ids as for links
     * are added after it.
     */
    public void shareText(String content){
        WWMediaText text = new WWMediaText(content);
        text.appPkg = App.getAppContext().getPackageName();
        text.appName =    getAppName(App.getAppContext());
        text.appId = APPID;
        text.agentId = AGENTID;
        api.sendMessage(text);
        MyLog.wtf("app",getAppName(App.getAppContext()));
    }



    /**
     * File, image and video shares differ only in media type; each sends a display name and local
     * path along with the source fields.
     */
    public void shareFile(String fileName, String filePath) {
        WWMediaFile mediaFile = new WWMediaFile();
        mediaFile.fileName=fileName ; // 文件名
        mediaFile.filePath = filePath; // 文件路径
        mediaFile.appPkg = App.getAppContext().getPackageName();
        mediaFile.appName = getAppName(App.getAppContext());
        mediaFile.appId = APPID;
        mediaFile.agentId = AGENTID;
        api.sendMessage(mediaFile);
    }

    public void shareImage(String fileName,String filePath ){
        WWMediaImage image = new WWMediaImage();
        image.fileName = fileName;
        image.filePath =filePath;
        image.appPkg = App.getAppContext().getPackageName();
        image.appName = getAppName(App.getAppContext());
        image.appId =APPID;
        image.agentId =AGENTID;
        api.sendMessage(image);
    }

    public void shareVideo(String fileName,String filePath){
        WWMediaVideo video = new WWMediaVideo();
        video.fileName = fileName;
        video.filePath = filePath;
        video.appPkg = App.getAppContext().getPackageName();
        video.appName = getAppName(App.getAppContext());
        video.appId = APPID;
        video.agentId = AGENTID;
        api.sendMessage(video);
    }

    WWMediaMergedConvs wmc = new WWMediaMergedConvs();


    /**
     * Looks up the label's resource id from this app's package info and resolves it to a string;
     * returns null if the package lookup fails.
     */
    public static String getAppName(Context context) {
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;
        String applicationName = null;
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            applicationName = context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return applicationName;
    }

}
