/*
 * Keeps one shared WeChat share helper: each getInstance call unregisters the previous API object,
 * stores the new context and creates and registers a fresh API object. The text, image,
 * local-image and URL methods each wrap a media object and pass it to the private five-argument
 * share, which fills only the non-null title, description and thumbnail and sends the request to
 * the caller's scene. The file and mini-program methods build their own request and always send it
 * to the chat scene. getInstance must run first, because api is set only there.
 */
package com.brasalio.isalessystem.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WeChatShareUtil {

    /**
     * Written only by the five-argument getInstance, through the instance reference although the
     * fields are static.
     */
    public static String mTag, mPluginName, mPluginClassName, mPluginMethodName;

    /**
     * Compared with the installed app's supported API level in isSupportWX.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Replaced on every getInstance call; the previous object is unregistered first.
     */
    private IWXAPI api;
    private static WeChatShareUtil weChatShareUtil;
    private byte[] bytes;
    private Context context;
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private WeChatShareUtil() {
    }

    /**
     * Reuses the single instance and re-registers it against the given context on every call, so
     * later shares use the latest context.
     */
    public static WeChatShareUtil getInstance(Context context){
        if(weChatShareUtil == null){
            weChatShareUtil = new WeChatShareUtil();
        }
        // The old registration is dropped before regToWx creates a new one, so only one API object
        // stays registered.
        if (weChatShareUtil.api != null) {
            weChatShareUtil.api.unregisterApp();
        }
        weChatShareUtil.context=context;
        weChatShareUtil.regToWx();

        return weChatShareUtil;
    }
    /**
     * Same as the one-argument getInstance, but also overwrites the four static plugin fields
     * before registering.
     */
    public static WeChatShareUtil getInstance(Context context, String ttag, String pluginName, String pluginClassName, String pluginMethodName) {
        if (weChatShareUtil == null) {
            weChatShareUtil = new WeChatShareUtil();
        }
        if (weChatShareUtil.api != null) {
            weChatShareUtil.api.unregisterApp();
        }
        weChatShareUtil.context = context;
        weChatShareUtil.mTag = ttag;
        weChatShareUtil.mPluginName = pluginName;
        weChatShareUtil.mPluginClassName = pluginClassName;
        weChatShareUtil.mPluginMethodName = pluginMethodName;
        weChatShareUtil.regToWx();

        return weChatShareUtil;
    }

    /**
     * Returns the API object made by the latest getInstance call.
     */
    public IWXAPI getAPI() {
        return api !=null? api:null;
    }

    /**
     * Uses APP_ID both to create the API object and to register it, with the third createWXAPI
     * argument set to true.
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * The text is sent twice: as the text object and as the message description, through the
     * three-argument share overload.
     */
    public boolean shareText(String text, int wxSceneSession) {   //分享文字
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        return share(textObj, text, wxSceneSession);
    }

    /**
     * The full bitmap goes into the image object, while a 60x60 scaled copy is compressed into the
     * thumbnail bytes. The caller's bitmap is not recycled here.
     */
    public boolean sharePic(Bitmap bitmap, int wxSceneSession) {//分享图片
        WXImageObject imageObject = new WXImageObject(bitmap);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 60, 60, true);
        return share(imageObject, thumbBmp, wxSceneSession);
    }

    /**
     * Returns false and shows a toast when the path does not exist. Otherwise it decodes the file
     * sampled to the screen size and compresses it, then builds the image object. Both bitmaps are
     * recycled before sending, and no thumbnail is attached.
     */
    public boolean sharePicPath(String imgurl, int wxSceneSession) {//分享本地图片
        File file = new File(imgurl);
        if (!file.exists()) {
            MyToast.showShort("文件不存在");
            return false;
        }
        Bitmap bm = Bitmap2Local.getFitSampleBitmapFromSdcard(imgurl, ScreenUtils.getScreenWidth(context),ScreenUtils.getScreenHeight(context));
        Bitmap bmp = Bitmap2Local.compressImageToBitmap(bm);
        WXImageObject imageObject = new WXImageObject(bmp);
        bm.recycle();
        bmp.recycle();
        return share(imageObject, wxSceneSession);
    }

    /**
     * The only public path that sets a title, a thumbnail and a description together.
     */
    public boolean shareUrl(String url, String title, Bitmap bitmap, String content, int wxSceneSession) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;//传url地址
        return share(webPage, title, bitmap, content, wxSceneSession);
    }

    /**
     * Sends a file to the chat scene with no thumbnail. The content limit is 1024 * 1024 * 10 =
     * 10,485,760 bytes, and the sendReq result is dropped.
     */
    public void ShareFile(String filePath, String shareTitle, String shareDescription) {
        WXFileObject fileObject = new WXFileObject();
        fileObject.setContentLengthLimit(1024 * 1024 * 10);
        MyLog.wtf("share_tag",filePath + shareTitle + shareDescription);
        fileObject.filePath = filePath;
        WXMediaMessage mediaMessage = new WXMediaMessage(fileObject);
        mediaMessage.title = shareTitle;
        mediaMessage.description = shareDescription;
        mediaMessage.mediaObject = fileObject;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Leaves miniprogramType at the SDK default and passes the thumbnail through setThumbImage
     * instead of the 32 KB loop in bmpToByteArray.
     */
    public void shareSmallProgram(String smallprogramUrl, String shareUserName, String sharePath, String ShareTitle, String shareDescription, Bitmap bitmap) {
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.webpageUrl = smallprogramUrl;
        object.userName = shareUserName;
        object.path = sharePath;

        WXMediaMessage mediaMessage = new WXMediaMessage(object);
        mediaMessage.title = ShareTitle;
        mediaMessage.description = shareDescription;
        mediaMessage.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * Maps env to the mini-program type: "test" gives 1, "preview" gives 2, and anything else,
     * including null or empty, gives 0.
     */
    public void shareSmallProgramType(String smallprogramUrl, String shareUserName, String sharePath, String ShareTitle, String shareDescription, Bitmap bitmap,String env) {
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.webpageUrl = smallprogramUrl;//低版本微信，将打开兜底h5
        MyLog.wtf("shareSmallProgramType",""+env);
        //WXMiniProgramObject.MINIPROGRAM_TYPE_RELEASE	0	正式版
        //WXMiniProgramObject.MINIPROGRAM_TYPE_TEST	1	开发版
        //WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW	2	体验版
        object.miniprogramType= (!TextUtils.isEmpty(env)&&env.equals("test") ? 1:(!TextUtils.isEmpty(env)&&env.equals("preview") ? 2:0));
        object.userName = shareUserName;// 小程序原始id
        object.path = sharePath;               //小程序页面路径

        WXMediaMessage mediaMessage = new WXMediaMessage(object);
        mediaMessage.title = ShareTitle;                    // 小程序消息title
        mediaMessage.description = shareDescription;               // 小程序消息desc
        mediaMessage.setThumbImage(bitmap);    //小程序消息封面图片，小于128k

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = mediaMessage;
        req.scene = SendMessageToWX.Req.WXSceneSession;//目前支持会话
        api.sendReq(req);
    }

    /**
     * Copies one byte per read until end of stream; the caller still owns and must close the
     * stream.
     */
    private byte[] InputStreamToByte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }

    /**
     * Reads the whole file at the given path. Any failure, such as a missing file, prints the
     * stack trace and returns null; try-with-resources closes the stream on both paths.
     */
    public byte[] inputStreamToByte(String url) {
        try (InputStream is = new FileInputStream(url)) {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These three overloads fill the unused arguments of the five-argument share with null, which
     * that method treats as absent.
     */
    private boolean share(WXMediaMessage.IMediaObject mediaObject, int wxSceneSession) {
        return share(mediaObject, null, null, null, wxSceneSession);
    }

    private boolean share(WXMediaMessage.IMediaObject mediaObject, Bitmap thumb, int wxSceneSession) {
        return share(mediaObject, null, thumb, null, wxSceneSession);
    }

    private boolean share(WXMediaMessage.IMediaObject mediaObject, String description, int wxSceneSession) {
        return share(mediaObject, null, null, description, wxSceneSession);
    }

    /**
     * The transaction is the current millisecond count, so two shares in the same millisecond get
     * the same id. Returns sendReq's result.
     */
    private boolean share(WXMediaMessage.IMediaObject mediaObject, String title, Bitmap thumb, String description, int wxSceneSession) {
        WXMediaMessage msg = new WXMediaMessage(mediaObject);//WXMediaMessage在API中有很多已经定义好的Object类
        if (title != null) {
            msg.title = title;
        }
        if (description != null) {
            msg.description = description;
        }
        if (thumb != null) {
            msg.thumbData = bmpToByteArray(thumb, false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = wxSceneSession;
        return api.sendReq(req);
    }

    public boolean isSupportWX() {
        // Throws if api was never set, so getInstance must run first.
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
    }

    /**
     * Tries PNG first and switches to JPEG only while the output is over 32 * 1024 = 32,768 bytes.
     * Quality steps 90, 80 and so on down to 10, at most 9 passes, so a result at quality 10 can
     * still be over the limit.
     */
    private byte[] bmpToByteArray(Bitmap bitmap, boolean isRecycled) {//将bitmap转换成byte[]
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);
        int quality = 100;//图片压缩质量
        while (boas.toByteArray().length > 32 * 1024 && quality != 10) {//图片质量大于10，且生成的byteArray图片大于32k，则压缩。
            boas.reset();//重置ByteArrayOuputStream，将流管道中的指针索引设置为0，相当于直接把之前的图片数据覆盖了，最终效果就是不再有缓存流
            quality -= 10;//每次循环质量压缩10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, boas);
        }
        if (isRecycled) {
            bitmap.recycle();
        }

        // Taken after the optional recycle; the bytes stay valid because the stream already holds
        // them.
        byte[] bos = boas.toByteArray();
        try {
            boas.close();//ByteArrayOutputStream关闭无效.close只是管道流的关闭，但是开辟的内存空间仍然都在，关闭了还可以打开继续使用
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos;
    }
}
