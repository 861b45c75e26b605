package com.brasalio.isalessystem.common.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brasalio.isalessystem.App;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Accounts;
import standin.BackendServer;
import standin.PluginServer;

/**
 * Runs StartActivity against the backend and plugin server stand-ins. A test class extends it: the
 * servers start once for the class, and each test begins on a fresh device.
 */
public abstract class StartHarness {

    static BackendServer backend;

    /** Starts the stand-in servers; App reads their address when it is created, so call it first. */
    @BeforeClass
    public static void startServers() throws Exception {
        backend = new BackendServer();
        System.setProperty("isales.api.url", backend.url());
        System.setProperty("isales.plugin.url", backend.url());
    }

    @AfterClass
    public static void stopServers() {
        backend.close();
        System.clearProperty("isales.api.url");
        System.clearProperty("isales.plugin.url");
    }

    /** A new install: no plugin, no session; the phone's id readable as on a phone. */
    @Before
    public void freshDevice() {
        for (PluginInfo info : RePlugin.getPluginInfoList()) {
            RePlugin.uninstall(info.getAlias());
        }
        App.isMainStarted = false;
        App.pendingValue = null;
        App.userKeyPrefix = "";
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    static Accounts.Account staff() {
        return new Accounts.Account("2", "8600", "123", "Li Lei", "staff")
                .function("Policies", "policy", "app.policy", "com.symerio.app.policy.PolicyActivity");
    }

    /** A device that has run the app before (welcome seen), holding that token. */
    static void returningUser(String token) {
        new TXXCommonSPUtils(App.getAppContext(), "autoLogin").put("welcome", false);
        TXXUserSPManager.getInstance(App.getAppContext()).putToken(token);
    }

    static void install(String plugin, int version) throws Exception {
        File file = new File(App.getAppContext().getFilesDir(), plugin + "-" + version + ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PluginServer.build(plugin, version));
        }
        RePlugin.install(file.getPath());
    }

    static StartActivity launch(Intent intent) {
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    static StartActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the app (10 s at most) until the start screen has opened a screen and closed, or shows a dialog. */
    static void runUntilRouted(StartActivity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!(activity.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null)
                && !dialogShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static boolean dialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    /** The screens started so far, in order. */
    static List<Intent> routes() {
        List<Intent> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, i);
        }
        return started;
    }

    static String describe(List<Intent> routes) {
        StringBuilder sb = new StringBuilder();
        for (Intent i : routes) {
            sb.append(sb.length() == 0 ? "" : ", ").append(i.getComponent().getPackageName()).append('/')
                    .append(i.getComponent().getClassName());
        }
        return sb.length() == 0 ? "(nothing)" : sb.toString();
    }
}
