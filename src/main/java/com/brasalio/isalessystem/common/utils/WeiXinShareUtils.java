/*
 * Shares one web page to WeChat through static methods. share2WeiXin checks that the WeChat
 * package is installed, builds the page request, then loads the icon with Glide. The request is
 * sent from Glide's callback, so it is sent after share2WeiXin has returned. The icon is
 * compressed by the same PNG-then-JPEG loop used elsewhere, which keeps the thumbnail near 32 KB.
 */
package com.brasalio.isalessystem.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.brasalio.isalessystem.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeiXinShareUtils {
    /**
     * isWeChatOwn sets this to the chat scene for true and the moments scene for false.
     * share2WeiXin takes its own mTargetScene parameter, which shadows this field there.
     */
    private static int mTargetScene = SendMessageToWX.Req.WXSceneSession;

    /**
     * Changes only the static field; share2WeiXin uses its own scene argument.
     */
    public static void isWeChatOwn(Boolean isOwn) {
        if (isOwn){
            mTargetScene = SendMessageToWX.Req.WXSceneSession;
        }else {
            mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
        }
    }


    /**
     * Shows a toast and returns without sending when the WeChat package is missing. Otherwise the
     * request is complete before Glide is called, except for the thumbnail.
     */
    public static void share2WeiXin(final Context context, String urlicon,
                             String webpageUrl, String title, String description, int mTargetScene) {
        if (!isWebchatAvaliable(context)) {
            Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        // The API object is created with signature checking turned off and is kept only by the
        // callback below.
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();

        // Gives a transaction of "webpage" followed by the current milliseconds.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;

        // Sent once Glide has answered: with the icon as the thumbnail, or without one when it
        // cannot load.
        Glide.with(context)
                .load(urlicon)
                .asBitmap()
                .placeholder(R.mipmap.default_iv)
                .error(R.mipmap.default_iv)
                .into(new SimpleTarget<Bitmap>() {
                    // Runs after share2WeiXin has returned, which is why msg, req and iwxapi are
                    // final.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        msg.thumbData = bmpToByteArray(resource, false);
                        iwxapi.sendReq(req);
                    }

                    // The error drawable is not used as a thumbnail; the page is sent with no
                    // thumbData.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        iwxapi.sendReq(req);
                    }
                });
    }


    private static String buildTransaction(final String type) {
        // A null type gives the milliseconds alone, with no prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static boolean isWebchatAvaliable(Context context) {
        // Stays true only when the package manager finds the WeChat package; any exception, such
        // as the package not being found, makes it false.
        boolean flag = true;
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }


    //压缩图片
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean isRecycled) {//将bitmap转换成byte[]
        // Same steps as WeChatShareUtil.bmpToByteArray: PNG first, then JPEG from quality 90 down
        // to 10 while the output is over 32,768 bytes.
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

        byte[] bos = boas.toByteArray();
        try {
            boas.close();//ByteArrayOutputStream关闭无效.close只是管道流的关闭，但是开辟的内存空间仍然都在，关闭了还可以打开继续使用
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos;
    }

}
