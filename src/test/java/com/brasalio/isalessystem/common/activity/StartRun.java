/*
 * Launches StartActivity under Robolectric against the local backend and plugin server once for
 * each kind of start, printing where the launch routes instead of asserting. Each test seeds the
 * device through the harness and hands the launched activity to print. print waits for a route,
 * answers a warning dialog by pressing OK, and prints the screens started in order.
 */
package com.brasalio.isalessystem.common.activity;

import android.content.Intent;
import android.net.Uri;

import com.brasalio.isalessystem.App;
import com.qihoo360.replugin.RePlugin;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (see README): StartActivity in Robolectric with the backend and plugin server
 * stand-ins, once for each kind of launch, printing where it routes. Not part of the test suite:
 * run it with mvn -B -q test -Dtest=StartRun (one launch: -Dtest='StartRun#deepLink').
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun extends StartHarness {

    /**
     * If the wait stopped at a dialog, its message is printed and OK pressed, and the wait runs
     * again so the route that follows is captured.
     */
    private static void print(String launch, StartActivity activity) throws Exception {
        runUntilRouted(activity);
        if (dialogShowing()) {
            System.out.println(launch + ": dialog \"" + ((android.widget.TextView) ShadowDialog.getLatestDialog()
                    .findViewById(com.brasalio.isalessystem.R.id.tv_warn_msg)).getText() + "\"; OK pressed");
            ShadowDialog.getLatestDialog().findViewById(com.brasalio.isalessystem.R.id.tv_warn_true).performClick();
            runUntilRouted(activity);
        }
        System.out.println(launch + ": StartActivity -> " + describe(routes()));
    }

    @Test
    public void newInstall() throws Exception {
        print("new install", launch());
    }

    @Test
    public void goodToken() throws Exception {
        returningUser(backend.accounts.signIn(staff()));
        print("stored good token", launch());
        // Shows the staff key stored after the token exchange.
        System.out.println("  session now " + TXXUserSPManager.getInstance(App.getAppContext()).getStaffBuidler());
    }

    @Test
    public void badToken() throws Exception {
        // A token the backend never issued, so this launch shows the warning dialog.
        returningUser("token-of-an-ended-session");
        print("stored bad token", launch());
    }

    @Test
    public void newerPlugin() throws Exception {
        // Version 1 of the main plugin is installed locally while the server publishes version 2,
        // so the lists printed before and after show whether the launch updated it.
        install("app.main", 1);
        backend.plugins.publish("app.main", 2, false, "main screen v2");
        returningUser(backend.accounts.signIn(staff()));
        System.out.println("newer plugin: installed before " + RePlugin.getPluginInfoList());
        print("newer plugin", launch());
        System.out.println("  installed after " + RePlugin.getPluginInfoList());
    }

    @Test
    public void deepLink() throws Exception {
        returningUser(backend.accounts.signIn(staff()));
        print("deep link isales://open?module=policy",
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse("isales://open?module=policy"))));
    }
}
