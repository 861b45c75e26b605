/*
 * Tests the JavaScript bridge that LoadH5DialogActivity registers on its WebView. The test takes
 * the bridge from the WebView shadow by the name "android" and calls its methods directly, as page
 * script would. Results are read from what Robolectric recorded: activities started, whether the
 * page is finishing, EventBus posts, the last JavaScript evaluated, WeChat requests and toasts.
 * openDialog runs before each test and can be called again to get a fresh activity and bridge.
 */
package com.brasalio.isalessystem.interacth5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.activity.LoadH5DialogActivity;
import com.brasalio.isalessystem.module.knowledge_library.BigPhotoBrowseActivity;
import com.brasalio.isalessystem.wxapi.WeChatApp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The bridge as the web page dialog hands it to its WebView under the name "android". */
@RunWith(RobolectricTestRunner.class)
public class JSInteractAndroidTest {

    /**
     * A local address; it serves as the dialog's URL and as the tag the share result carries.
     */
    private static final String URL = "http://127.0.0.1/dialog.html";
    private LoadH5DialogActivity activity;
    private WebView webView;
    private JSInteractAndroid bridge;

    public static class ShareListener {
        final List<H5ShareDocumentResult> received = new ArrayList<>();

        @Subscribe
        public void onShare(H5ShareDocumentResult result) {
            received.add(result);
        }
    }

    @Before
    public void openDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadH5DialogActivity.class)
                .putExtra("dialogUrl", URL);
        activity = Robolectric.buildActivity(LoadH5DialogActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.wv_load_activity);
        // The cast only holds if the dialog registered a JSInteractAndroid under that name.
        bridge = (JSInteractAndroid) shadowOf(webView).getJavascriptInterface("android");
    }

    private Intent nextStarted() {
        // Takes the next recorded activity start and returns null when none is queued; the tests
        // use the null to show that a call started nothing.
        return shadowOf((Activity) activity).getNextStartedActivity();
    }

    @Test
    public void openImageToZoomOpensTheViewerAndIgnoresBadJson() {
        bridge.openImageToZoom("{\"url\":\"http://127.0.0.1/big.png\"}");
        Intent opened = nextStarted();
        assertEquals(BigPhotoBrowseActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1/big.png", opened.getStringExtra("imgUrl"));

        // A wrong key and non-JSON input must both start nothing; the test would also fail if
        // either call threw.
        bridge.openImageToZoom("{\"image\":\"http://127.0.0.1/big.png\"}");
        bridge.openImageToZoom("not json");
        assertNull(nextStarted());
    }

    @Test
    public void closeByNativeFinishesThePage() {
        bridge.closeByNative();
        assertTrue(activity.isFinishing());
        // Rebuilds the activity and bridge, so the one-argument overload is checked on a page that
        // is not already finishing.
        openDialog();
        bridge.closeByNative("{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toPosterListOpensTheSelfCentrePlugin() {
        bridge.toPosterList();
        assertEquals(new ComponentName("app.selfcenter",
                "com.symerio.app.selfcenter.micropost.activity.MicroPostActivity"), nextStarted().getComponent());
    }

    @Test
    public void shareDocumentPostsItsResultAndShareBackCallsThePage() {
        ShareListener listener = new ShareListener();
        // The listener is registered only around the share call and removed in finally, so a
        // failure cannot leave it on the default bus for later tests.
        EventBus.getDefault().register(listener);
        try {
            bridge.shareDocumentByNative("{\"documentTitle\":\"Plan.pdf\",\"documentUrl\":\"http://127.0.0.1/p.pdf\","
                    + "\"documentIntroduce\":\"A plan\",\"callBackName\":\"onShared\"}");
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(1, listener.received.size());
        // The posted result is tagged with the URL of the dialog it came from.
        assertEquals(URL, listener.received.get(0).getTag());
        assertEquals("Plan.pdf", bridge.getDocumentTitle());
        assertEquals("http://127.0.0.1/p.pdf", bridge.getDocumentUrl());
        assertEquals("A plan", bridge.getDocumentIntroduce());

        // shareBack calls the callBackName stored from the share JSON. It passes the result as a
        // JSON string in single quotes.
        bridge.shareBack(new H5ShareResult("0", "ok"));
        assertEquals("javascript:onShared('{\"code\":\"0\",\"message\":\"ok\"}')",
                shadowOf(webView).getLastEvaluatedJavascript());
        // With an empty argument, ready evaluates ISALES.ready() on the page.
        bridge.ready("");
        assertEquals("javascript:ISALES.ready()", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void sharesPagesToWeChatFriendsAndTimelineAndFailsWithoutAnAddress() throws Exception {
        // Installs the WeChat client that the share calls send their requests to.
        WeChatApp.install(0x28000000);
        Bitmap thumb = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bridge.shareToWeChatFriends("http://127.0.0.1/doc", "Plan", thumb, "A plan");
        // One request object is reused and refilled from each recorded bundle.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(WeChatApp.nextRequest());
        // The friends share goes to the session scene; shareToWeChatField goes to the timeline
        // scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("http://127.0.0.1/doc", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        bridge.shareToWeChatField("http://127.0.0.1/doc", "Plan", thumb, "A plan");
        req.fromBundle(WeChatApp.nextRequest());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);

        // An empty or null address makes each share show its own failure toast and queue no
        // request; the null at the end confirms no request was queued.
        bridge.shareToWeChatFriends("", "title", null, "pdf");
        assertEquals("分享微信失败", ShadowToast.getTextOfLatestToast());
        bridge.shareToWeChatField(null, "title", null, "pdf");
        assertEquals("分享朋友圈失败", ShadowToast.getTextOfLatestToast());
        assertNull(WeChatApp.nextRequest());
    }
}
