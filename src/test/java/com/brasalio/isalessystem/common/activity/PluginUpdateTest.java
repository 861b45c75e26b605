/*
 * Robolectric tests of plugin updating at app start, built on StartHarness, whose fake backend
 * publishes plugin versions and signs users in. Three tests install or publish plugins, launch as
 * a returning user and run until routed. They then check installed versions, the stored MD5, which
 * plugins can start, and the first route. The fourth test calls installLatestPlugin directly with
 * a corrupted checksum.
 */
package com.brasalio.isalessystem.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.Await;
import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.plugin.TXXPluginManager;
import com.seldavia.function.txxpluginsdk.plugin.common.PluginSPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest extends StartHarness {

    @Before
    public void device() {
        // Sets the app key the backend expects for plugin list requests;
        // refusedPluginListStillRoutes changes it so the list is refused.
        backend.plugins.appKey = "isales-android";
    }

    @Test
    public void newerAndMissingCorePluginsAreDownloadedCheckedAndInstalledBeforeRouting() throws Exception {
        // app.main is installed at version 1 and offered version 2; app.login is not installed and
        // is offered version 5.
        install("app.main", 1);
        backend.plugins.publish("app.main", 2, false, "main v2");
        backend.plugins.publish("app.login", 5, false, "login v5");
        returningUser(backend.accounts.signIn(staff()));

        runUntilRouted(launch());
        List<Intent> routes = routes();

        assertEquals(2, RePlugin.getPluginInfo("app.main").getVersion());
        assertEquals(5, RePlugin.getPluginInfo("app.login").getVersion());
        String md5 = (String) PluginSPUtils.getSP(App.getAppContext(), "app.main_md5", "");
        byte[] installed = java.nio.file.Files.readAllBytes(RePlugin.getPluginInfo("app.main").getApkFile().toPath());
        // The stored MD5 must equal the MD5 of the installed APK, written as 32 zero-padded
        // lower-case hex digits.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(installed))), md5);
        assertEquals("com.symerio.app.main.MainActivity", routes.get(0).getComponent().getClassName());
    }

    @Test
    public void outdatedPluginIsUpdatedWhenSilentAndDisabledOtherwise() throws Exception {
        install("app.policy", 1);
        install("app.news", 1);
        backend.plugins.publish("app.policy", 2, false, "policy v2");
        // The third argument marks a silent update: news (true) is installed at version 3, while
        // policy (false) stays at 1.
        backend.plugins.publish("app.news", 3, true, "news v3");
        returningUser(backend.accounts.signIn(staff()));

        runUntilRouted(launch());

        assertEquals(3, RePlugin.getPluginInfo("app.news").getVersion());
        assertEquals(1, RePlugin.getPluginInfo("app.policy").getVersion());
        Intent policy = RePlugin.createIntent("app.policy", "com.symerio.app.policy.PolicyActivity");
        // The outdated, non-silent plugin can no longer be started, while the updated one can.
        assertFalse(RePlugin.startActivity(App.getAppContext(), policy));
        assertTrue(RePlugin.startActivity(App.getAppContext(), RePlugin.createIntent("app.news", "com.symerio.app.news.NewsActivity")));
    }

    @Test
    public void pluginFileThatFailsItsChecksumIsNeitherInstalledNorOpened() throws Exception {
        backend.plugins.publish("app.policy", 2, false, "policy v2");
        Object published = ((Map<?, ?>) ReflectionHelpers.getField(backend.plugins, "plugins")).get("app.policy");
        // Replaces the published checksum through reflection, so the downloaded file no longer
        // matches it.
        ReflectionHelpers.setField(published, "md5", "00000000000000000000000000000000");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent policy = RePlugin.createIntent("app.policy", "com.symerio.app.policy.PolicyActivity");

        TXXPluginManager.getInstance().installLatestPlugin(activity, backend.accounts.signIn(staff()), "app.policy", policy);
        // The download runs off the main thread; the wait ends once a dialog exists and is no
        // longer showing.
        Await.await("the download", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        assertNull(RePlugin.getPluginInfo("app.policy"));
        assertTrue(routes().isEmpty());
        // A failed check installs nothing, routes nowhere, and shows the failure toast.
        assertEquals("跳转失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedPluginListStillRoutes() throws Exception {
        backend.plugins.publish("app.main", 2, false, "main v2");
        // With a key the backend does not accept, the plugin list is refused.
        backend.plugins.appKey = "another-app";
        returningUser(backend.accounts.signIn(staff()));

        runUntilRouted(launch());

        // The update is skipped, but the app still routes to MainActivity.
        assertNull(RePlugin.getPluginInfo("app.main"));
        assertEquals("com.symerio.app.main.MainActivity", routes().get(0).getComponent().getClassName());
    }
}
