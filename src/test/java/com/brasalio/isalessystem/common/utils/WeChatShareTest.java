/*
 * Checks the WeChat and WeCom sharing utilities against a WeChat app that the WeChatApp helper
 * installs on the Robolectric device and that records each request it receives. Each test installs
 * WeChat at a given version or not at all, then shares through WeChatShareUtil, WeiXinShareUtils
 * or CompanyWeChatShareUtil. It reads back what was sent with nextShare or the started intent.
 * Without WeChat, or with a missing file, the utilities return false or show a toast and nothing
 * reaches WeChat. A lower installed version is reported as unsupported.
 */
package com.brasalio.isalessystem.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brasalio.isalessystem.Await;
import com.brasalio.isalessystem.wxapi.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    /**
     * The version given to the installed WeChat app in the tests that expect sharing to be
     * supported.
     */
    private static final int CURRENT_WECHAT = 0x28000000;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next request that reached WeChat, waited for (a page share goes once its icon has loaded). */
    private static SendMessageToWX.Req nextShare() throws Exception {
        // A one-element array, so the lambda below can store the request it polls for.
        Bundle[] extras = new Bundle[1];
        Await.await("a request to WeChat", () -> (extras[0] = WeChatApp.nextRequest()) != null);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the share request from the bundle WeChat received, so the assertions check what
        // was actually sent.
        req.fromBundle(extras[0]);
        return req;
    }

    @Test
    public void sharesWebPagesAndTextThroughTheWeChatApp() throws Exception {
        WeChatApp.install(CURRENT_WECHAT);
        WeChatShareUtil util = WeChatShareUtil.getInstance(app);
        assertTrue(util.isSupportWX());

        assertTrue(util.shareUrl("https://example.org/doc", "Plan", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888),
                "A plan", SendMessageToWX.Req.WXSceneTimeline));
        SendMessageToWX.Req req = nextShare();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://example.org/doc", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Plan", req.message.title);
        assertEquals("A plan", req.message.description);
        // A 300 by 300 thumbnail is sent shrunk to at most 32 KB.
        assertTrue(req.message.thumbData.length <= 32 * 1024);

        assertTrue(util.shareText("hello", SendMessageToWX.Req.WXSceneSession));
        req = nextShare();
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        // A text share also carries the text as its description.
        assertEquals("hello", req.message.description);

        // a page goes once its icon has loaded, with the icon as the thumbnail; without one when it cannot
        File icon = new File(app.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The page goes out asynchronously after the icon at that path is read; nextShare waits
        // for it.
        WeiXinShareUtils.share2WeiXin(app, icon.getPath(), "https://example.org/p", "Page", "About", 0);
        req = nextShare();
        assertEquals(0, req.scene);
        assertEquals("https://example.org/p", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Page", req.message.title);
        assertTrue(req.message.thumbData.length > 0);

        WeiXinShareUtils.share2WeiXin(app, "/no/icon.png", "https://example.org/p", "Page", "About", 0);
        // That icon path does not exist, so the page is still sent, only without a thumbnail.
        assertNull(nextShare().message.thumbData);
    }

    @Test
    public void withoutWeChatNothingIsSent() {
        // With no WeChat installed, a text share returns false.
        assertFalse(WeChatShareUtil.getInstance(app).shareText("hello", 0));
        WeiXinShareUtils.share2WeiXin(app, "/no/icon.png", "https://example.org/p", "Page", "About", 0);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Neither share reached WeChat.
        assertNull(WeChatApp.nextRequest());
    }

    @Test
    public void oldWeChatIsNotSupported() throws Exception {
        // A version lower than CURRENT_WECHAT, which the utility reports as not supported.
        WeChatApp.install(0x21020000);
        assertFalse(WeChatShareUtil.getInstance(app).isSupportWX());
    }

    @Test
    public void aMissingPictureIsNotShared() throws Exception {
        WeChatApp.install(CURRENT_WECHAT);
        // A picture path that does not exist returns false with a toast and sends nothing.
        assertFalse(WeChatShareUtil.getInstance(app).sharePicPath("/no/such/picture.jpg", 0));
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(WeChatApp.nextRequest());
    }

    @Test
    public void smallProgramEnvironmentPicksTheVersion() throws Exception {
        WeChatApp.install(CURRENT_WECHAT);
        WeChatShareUtil util = WeChatShareUtil.getInstance(app);
        Bitmap cover = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        String[] envs = {"test", "preview", "release"};
        for (int i = 0; i < envs.length; i++) {
            util.shareSmallProgramType("https://example.org", "gh_123", "pages/a", "T", "D", cover, envs[i]);
            // The environment picks the mini program type: test gives 1, preview 2 and release 0,
            // which is what i == 2 ? 0 : i + 1 yields for i = 0, 1 and 2.
            assertEquals(i == 2 ? 0 : i + 1, ((WXMiniProgramObject) nextShare().message.mediaObject).miniprogramType);
        }
    }

    @Test
    public void sharesToWeCom() {
        PackageInfo weCom = new PackageInfo();
        weCom.packageName = "com.tencent.wework";
        // Installing a package named com.tencent.wework lets the WeCom share go ahead.
        shadowOf(app.getPackageManager()).installPackage(weCom);
        CompanyWeChatShareUtil.getInstance(app, "tag", "app.main", "Cls", "done", "corp1", "1000002", "wwschema")
                .shareUrl("https://example.org/t.png", "https://example.org/doc", "Plan", "A plan", "tag");
        // The WeCom share is an intent started for that package, carrying the link, the app's
        // package and name, and the corp and agent ids passed to getInstance.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.wework", sent.getPackage());
        assertEquals("WWMediaLink", sent.getStringExtra("type"));
        assertEquals("https://example.org/doc", sent.getStringExtra("webpageUrl"));
        assertEquals(app.getPackageName(), sent.getStringExtra("appPkg"));
        assertEquals("iSales", sent.getStringExtra("appName"));
        assertEquals("corp1", sent.getStringExtra("appId"));
        assertEquals("1000002", sent.getStringExtra("agentId"));
    }
}
