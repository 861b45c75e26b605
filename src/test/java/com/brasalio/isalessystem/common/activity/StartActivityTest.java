/*
 * Drives the start screen under Robolectric against the local backend server and checks where it
 * routes for each kind of launch. The kinds are a new install, a good, rejected or empty stored
 * token, an unreachable backend, the gesture, finger and advertisement screens, the freshman flag
 * and deep links. Each test seeds preferences and a token through the harness, launches
 * StartActivity and waits with runUntilRouted. It then drains the started intents, oldest first,
 * with routes(). Preferences written in a test persist across its later launches, so those
 * launches see what the earlier ones stored.
 */
package com.brasalio.isalessystem.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.Await;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.user.HostUserUtil;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;
import com.seldavia.function.txxpluginsdk.user.TXXUserDBHelper;
import com.seldavia.function.txxpluginsdk.user.TXXUserSPManager;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends StartHarness {

    /**
     * Package prefix of the login module's screens; a login route reads app.login/ followed by
     * this prefix and a class name.
     */
    private static final String LOGIN = "com.symerio.app.login.commom.module.";

    /**
     * The autoLogin preference store, the same one returningUser writes the welcome flag to; the
     * start screen keeps the device id, the function list and the per-user gesture and finger
     * settings here.
     */
    private TXXCommonSPUtils autoLogin;

    /**
     * JUnit runs the harness's freshDevice before this subclass method, so the store is opened on
     * the freshly reset device.
     */
    @Before
    public void device() {
        autoLogin = new TXXCommonSPUtils(App.getAppContext(), "autoLogin");
    }

    /**
     * Waits until the start screen has routed or shows a dialog, then returns every screen started
     * since the last drain, oldest first; because it drains, the next call sees only newer
     * launches.
     */
    private static List<Intent> run(StartActivity activity) throws Exception {
        runUntilRouted(activity);
        return routes();
    }

    /**
     * Package and class joined by a slash, the form every route assertion compares against.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getPackageName() + "/" + intent.getComponent().getClassName();
    }

    @Test
    public void newInstallOpensWelcomeAndKeepsTheFirstDeviceId() throws Exception {
        StartActivity activity = launch();
        List<Intent> routes = run(activity);
        // The start image is set asynchronously, so the test waits for it before checking it.
        Await.await("the start image", () -> activity.ivStartImg.getDrawable() != null);
        assertNotNull(activity.ivStartImg.getDrawable());
        assertEquals(1, routes.size());
        assertEquals("app.login/" + LOGIN + "WelcomeActivity", screen(routes.get(0)));
        // The first launch stores the device id that freshDevice gave the phone.
        assertEquals("860000000000001", autoLogin.getString("imei"));

        // The phone now reports a different id, yet after a second launch the stored id is still
        // the first one, so it is written once and not refreshed.
        Shadows.shadowOf((TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("other");
        run(launch());
        assertEquals("860000000000001", autoLogin.getString("imei"));
    }

    @Test
    public void storedTokenSignsInStoresTheUserAndOpensMain() throws Exception {
        // Signs the staff account in on the backend and returns its session token.
        String token = backend.accounts.signIn(staff());
        returningUser(token);

        List<Intent> routes = run(launch());

        assertEquals("app.main/com.symerio.app.main.MainActivity", screen(routes.get(0)));
        String fresh = TXXUserSPManager.getInstance(App.getAppContext()).getToken();
        // The start screen exchanges the stored token for a new one: the new token maps to the
        // staff key on the backend and the old session is gone.
        assertNotEquals(token, fresh);
        assertEquals("2_8600_123", backend.sessions.get(fresh));
        assertFalse(backend.sessions.containsKey(token));
        // The staff key 2_8600_123 is staff()'s three account fields joined by underscores; it
        // also keys the cached user and the per-user preferences in the gesture test.
        assertEquals("2_8600_123", TXXUserSPManager.getInstance(App.getAppContext()).getStaffBuidler());
        TXXUser user = TXXUserDBHelper.getInstance(App.getAppContext()).getUserFromCache("2_8600_123");
        assertEquals("Li Lei", user.getName());
        assertTrue(user.getIsOA());
        assertEquals("Li Lei", HostUserUtil.USER_NAME);
        assertEquals(fresh, App.currentUserInfo.getToken());
        // The stored function list is text that contains the staff account's policy function.
        assertTrue(autoLogin.getString("functionList").contains("\"path\":\"policy\""));
        // The backend records the phone's device id against the account of the new session.
        assertEquals("860000000000001", backend.accounts.accountOf(fresh).imei);
    }

    @Test
    public void rejectedTokenShowsTheReasonAndOkOpensLogin() throws Exception {
        returningUser("ended-session");
        StartActivity activity = launch();
        // The rejected token leads to a warning dialog, so the wait stops at the dialog rather
        // than at a route.
        runUntilRouted(activity);

        assertEquals("Your sign-in has expired, please sign in again",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_msg)).getText().toString());
        // While the dialog shows, the start screen stays open.
        assertFalse(activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_true).performClick();
        // Only pressing OK routes on, to login, and the stored token is then cleared to an empty
        // string.
        List<Intent> routes = run(activity);

        assertEquals("app.login/" + LOGIN + "LoginActivity", screen(routes.get(0)));
        assertEquals("", TXXUserSPManager.getInstance(App.getAppContext()).getToken());
    }

    @Test
    public void noTokenOrNoBackendOpensLogin() throws Exception {
        // An empty stored token goes straight to login.
        returningUser("");
        assertEquals("app.login/" + LOGIN + "LoginActivity", screen(run(launch()).get(0)));

        returningUser(backend.accounts.signIn(staff()));
        // Binding to port 0 yields a free loopback port; closing the socket at once leaves nothing
        // listening there, so calls to it fail.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Points the API at that port for the second launch; the finally restores the server's
        // address because the system property outlives this test while the servers stay up for the
        // whole class.
        System.setProperty("isales.api.url", "http://127.0.0.1:" + closedPort + "/");
        try {
            assertEquals("app.login/" + LOGIN + "LoginActivity", screen(run(launch()).get(0)));
        } finally {
            System.setProperty("isales.api.url", backend.url());
        }
    }

    @Test
    public void gestureFingerAndAdvertisementChooseTheScreen() throws Exception {
        // Per-user keys are the staff key plus a suffix; a stored gesture with 3 tries left sends
        // the signed-in user to the gesture screen.
        autoLogin.put("2_8600_123gesture", "1-2-3");
        autoLogin.put("2_8600_123gesturetimes", 3);
        returningUser(backend.accounts.signIn(staff()));
        Intent gesture = run(launch()).get(0);
        assertEquals("app.login/" + LOGIN + "LoginGestureActivity", screen(gesture));
        // The gesture screen is told this is an automatic sign-in.
        assertTrue(gesture.getBooleanExtra("autologin", false));

        // With 0 tries left and finger sign-in on, the launch goes to plain login, clears the
        // stored gesture and resets the tries to 4.
        autoLogin.put("2_8600_123gesturetimes", 0);
        autoLogin.put("2_8600_123finger", true);
        returningUser(backend.accounts.signIn(staff()));
        assertEquals("app.login/" + LOGIN + "LoginActivity", screen(run(launch()).get(0)));
        assertEquals("", autoLogin.getString("2_8600_123gesture"));
        assertEquals(4, autoLogin.getInt("2_8600_123gesturetimes"));

        // The gesture is now empty, so the finger setting chooses the finger screen.
        returningUser(backend.accounts.signIn(staff()));
        assertEquals("app.login/" + LOGIN + "LoginFingerActivity", screen(run(launch()).get(0)));

        autoLogin.put("2_8600_123finger", false);
        // With finger off, an advertisement image URL in the separate advertisement store sends
        // the user to the advertisement screen.
        new TXXCommonSPUtils(App.getAppContext(), "advertisement").put("adverImageUrl", "http://127.0.0.1/ad.png");
        returningUser(backend.accounts.signIn(staff()));
        assertEquals("app.login/" + LOGIN + "AdvertisementActivity", screen(run(launch()).get(0)));
    }

    @Test
    public void freshmanFlagUsesTheFreshmanFlow() throws Exception {
        // The freshman flag swaps both the main screen and, after a rejected token, the login
        // screen for the freshman ones.
        autoLogin.put("freshmanAutoLogin", true);
        returningUser(backend.accounts.signIn(staff()));
        assertEquals("app.freshman/com.symerio.app.freshman.commom.ui.FreshmanMainActivity", screen(run(launch()).get(0)));

        returningUser("ended-session");
        StartActivity activity = launch();
        runUntilRouted(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_true).performClick();
        assertEquals("app.freshman/com.symerio.app.freshman.commom.ui.FreshmanLoginActivity", screen(run(activity).get(0)));
    }

    @Test
    public void deepLinkOpensThePermittedModuleAfterSignIn() throws Exception {
        returningUser(backend.accounts.signIn(staff()));
        // A deep link to a module in the user's function list opens main first and then that
        // module, as two routes in that order.
        List<Intent> routes = run(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("isales://open?module=policy"))));

        assertEquals(2, routes.size());
        assertEquals("app.main/com.symerio.app.main.MainActivity", screen(routes.get(0)));
        assertEquals("app.policy/com.symerio.app.policy.PolicyActivity", screen(routes.get(1)));

        returningUser(backend.accounts.signIn(staff()));
        routes = run(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("isales://open?module=salary"))));
        // a module the user may not open opens nothing and shows nothing
        assertEquals(1, routes.size());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void deepLinkWhileMainRunsOpensAtOnceAndOauthWaitsOtherwise() throws Exception {
        returningUser(backend.accounts.signIn(staff()));
        // This first launch's routes are drained here so that later routes() calls count only the
        // deep link's screens.
        run(launch());
        // Marks the main screen as already running; ShadowLog is cleared so only this launch's
        // plugin-update log can end the wait below.
        App.isMainStarted = true;
        ShadowLog.clear();
        StartActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("isales://open?module=policy")));
        // With main running, the start screen finishes during setup instead of waiting for
        // sign-in.
        assertTrue(activity.isFinishing());
        // the plugin update still runs, and its end opens the module no second time
        Await.await("the plugin update", () -> ShadowLog.getLogsForTag("TXXPluginManager").stream()
                .anyMatch(l -> l.msg.startsWith("updatePlugin,onNext")));
        List<Intent> opened = routes();
        // Only the module was started, and only once.
        assertEquals(1, opened.size());
        assertEquals("app.policy/com.symerio.app.policy.PolicyActivity", screen(opened.get(0)));

        Intent oauth = run(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("isales://open?module=oauth&oauthID=A7")))).get(0);
        assertEquals("app.main/com.symerio.app.main.oauth.IsalesOauthActivity", screen(oauth));
        assertEquals("A7", oauth.getStringExtra("oauthID"));
        // With main running, an oauth link opens the oauth screen directly with its id and leaves
        // nothing pending.
        assertNull(App.pendingValue);

        App.isMainStarted = false;
        returningUser(backend.accounts.signIn(staff()));
        List<Intent> routes = run(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("isales://open?module=oauth&oauthID=B8"))));
        // With main not running, the oauth id is kept in App.pendingValue and the route goes to
        // main instead.
        assertEquals("B8", App.pendingValue);
        assertEquals("app.main/com.symerio.app.main.MainActivity", screen(routes.get(0)));
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
