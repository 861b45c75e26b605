/*
 * Robolectric tests of LoadH5DialogActivity, which loads the dialogUrl extra into a WebView that
 * has a JavaScript bridge named android. start() builds the launch intent from the URL and
 * key/value extras. invokeOpenPage() calls the bridge's openPageByNative by reflection, so the
 * open tests set the destination only through the intent. The tests cover loading and closing,
 * load and certificate errors, link pages opened in the web-view plugin, and path pages opened
 * through a main plugin that a RePlugin shadow makes present.
 */
package com.brasalio.isalessystem.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.webkit.WebView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.interacth5.JSInteractAndroid;
import com.brasalio.isalessystem.module.me.SuggestionFeedbackActivity;
import com.qihoo360.replugin.RePlugin;
import com.symerio.app.main.permission.PermissionModules;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadH5DialogActivityTest {

    /**
     * Passed as the dialogUrl extra, and expected back as the last loaded URL and as the bridge's
     * tag.
     */
    static final String URL = "http://127.0.0.1/dialog.html";

    /** The main plugin as installed: its class loader is the test's, which holds PermissionModules. */
    @Implements(RePlugin.class)
    public static class ShadowInstalledMainPlugin {
        @Implementation
        public static ClassLoader fetchClassLoader(String pluginName) {
            // Only the name app.main gets a class loader; any other name gets null.
            return "app.main".equals(pluginName) ? PermissionModules.class.getClassLoader() : null;
        }
    }

    static ActivityController<LoadH5DialogActivity> start(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadH5DialogActivity.class)
                .putExtra("dialogUrl", URL);
        // Extras alternate between keys and values, so their count must be even, because extras[i
        // + 1] is read for each key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs the activity through create, start and resume, so the page has already been
        // loaded when this returns.
        return Robolectric.buildActivity(LoadH5DialogActivity.class, intent).setup();
    }

    static JSInteractAndroid bridge(LoadH5DialogActivity activity) {
        WebView webView = activity.findViewById(R.id.wv_load_activity);
        // Reads back the object the activity registered as the android JavaScript interface.
        return (JSInteractAndroid) shadowOf(webView).getJavascriptInterface("android");
    }

    @Test
    public void loadsTheDialogUrlAndClosesOnItsEvent() {
        ActivityController<LoadH5DialogActivity> controller = start();
        LoadH5DialogActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.wv_load_activity);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The user agent must end with the app's suffix, and JavaScript must be enabled for the
        // bridge.
        assertTrue(webView.getSettings().getUserAgentString().endsWith("/isales/TXX-Android"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(URL, bridge(activity).getTag());

        // Only the exact string finishH5dialogActivity closes the activity; any other posted
        // string is ignored.
        EventBus.getDefault().post("anotherMessage");
        assertFalse(activity.isFinishing());
        EventBus.getDefault().post("finishH5dialogActivity");
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the activity must unregister it from EventBus.
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void loadAndCertificateErrorsClose() {
        LoadH5DialogActivity activity = start().get();
        WebView webView = activity.findViewById(R.id.wv_load_activity);
        // A load error, here -2 with a host lookup description, finishes the activity at once.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", URL);
        assertTrue(activity.isFinishing());

        activity = start().get();
        webView = activity.findViewById(R.id.wv_load_activity);
        // A certificate error also closes the activity, even with a null handler and null error
        // passed.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, null, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkOpensTheWebViewPluginWithShareExtrasOnlyWhenShared() {
        LoadH5DialogActivity activity = start("type", "link", "gotoUrl", "http://127.0.0.1/goto",
                "isShare", "y", "shareTitle", "t", "shareUrl", "u", "shareDesc", "d", "shareLogoUrl", "l").get();
        // The page sends an empty JSON object, so the destination must come from the launch
        // extras.
        invokeOpenPage(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A link opens H5WebActivity in the app.webview plugin, with closeType 1 and the goto URL.
        assertEquals(new ComponentName("app.webview", "com.symerio.app.webview.ui.H5WebActivity"),
                opened.getComponent());
        assertEquals(1, opened.getIntExtra("closeType", 0));
        assertEquals("http://127.0.0.1/goto", opened.getStringExtra("url"));
        assertEquals("t", opened.getStringExtra("shareTitle"));
        assertEquals("u", opened.getStringExtra("shareUrl"));
        assertEquals("d", opened.getStringExtra("shareDesc"));
        // shareLogoUrl is passed on under the name shareImg.
        assertEquals("l", opened.getStringExtra("shareImg"));

        // Without isShare, the share extras are not forwarded even when they are given.
        activity = start("type", "link", "gotoUrl", "http://127.0.0.1/goto", "shareTitle", "t").get();
        invokeOpenPage(activity);
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/goto", opened.getStringExtra("url"));
        assertFalse(opened.hasExtra("shareTitle"));
    }

    @Test
    public void pathWithoutTheMainPluginOpensNothingAndKeepsThePage() {
        // Without the plugin shadow the main plugin has no class loader, so nothing starts and the
        // dialog stays open.
        LoadH5DialogActivity activity = start("type", "path", "path", "/feedbackPage").get();
        invokeOpenPage(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(shadows = ShadowInstalledMainPlugin.class, instrumentedPackages = "com.qihoo360.replugin")
    public void pathThroughTheMainPluginOpensFeedbackOrThePermittedPage() {
        // With the shadow, /feedbackPage opens SuggestionFeedbackActivity with entrance_type 0 and
        // finishes the dialog.
        LoadH5DialogActivity activity = start("type", "path", "path", "/feedbackPage").get();
        invokeOpenPage(activity);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuggestionFeedbackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, opened.getIntExtra("entrance_type", -1));
        assertTrue(activity.isFinishing());

        // The test sets the static paths and permitted fields of PermissionModules and then reads
        // opened. That opened equals policyPage shows the leading slash is dropped before the
        // lookup.
        PermissionModules.paths = "policyPage";
        PermissionModules.permitted = true;
        activity = start("type", "path", "path", "/policyPage").get();
        invokeOpenPage(activity);
        assertEquals("policyPage", PermissionModules.opened);
        assertTrue(activity.isFinishing());

        // a page the user may not see: the warning stays until it is read
        activity = start("type", "path", "path", "/claimsPage").get();
        invokeOpenPage(activity);
        assertFalse(activity.isFinishing());
        // Clicking tv_warn_true in the latest dialog is what finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_true).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void invokeOpenPage(LoadH5DialogActivity activity) {
        JSInteractAndroid bridge = bridge(activity);
        try {
            // getMethod finds only public methods. Any reflection failure is rethrown as an
            // AssertionError carrying the cause, so the test fails visibly.
            Method openPage = bridge.getClass().getMethod("openPageByNative", String.class);
            openPage.setAccessible(true);
            openPage.invoke(bridge, "{}");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
