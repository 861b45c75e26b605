/*
 * Drives WXEntryActivity under Robolectric with answers shaped the way WeChat sends them, then
 * checks what each answer leaves behind: the cached user, the bindings the local backend recorded,
 * which screen was started and whether a warning dialog shows. setUp registers a WeChat package
 * with the shadow package manager, starts the backend, points the app's API URL at it and caches a
 * signed-in user. tearDown closes the servers and clears the property. The sign-in tests build
 * their answer through agree, which sends a real SendAuth request through the SDK and reads back
 * the state WeChat was handed.
 */
package com.brasalio.isalessystem.wxapi;

import static com.brasalio.isalessystem.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.common.utils.WeChatShareUtil;
import com.seldavia.function.txxpluginsdk.user.TXXUserDBHelper;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.BackendServer;
import standin.WeChatSignInServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The backend session, App.userKeyPrefix, the cached user and the backend's binding map all
     * use this one key, so they all refer to the same account.
     */
    private static final String USER_KEY = "1_8600_123";

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private WeChatSignInServer signIn;

    @Before
    public void setUp() throws Exception {
        // This runs before anything talks to WeChat, so the SDK finds the package, its expected
        // signature and this open-SDK version in the package manager.
        WeChatApp.install(0x28000000);
        backend = new BackendServer();
        // tearDown clears this property again, so a later test never carries over the URL of a
        // server that has been closed.
        System.setProperty("isales.api.url", backend.url());
        // The backend maps token tok-1 to USER_KEY. App is given the same token and key, so
        // requests made for the user authenticate as that account.
        backend.sessions.put("tok-1", USER_KEY);
        App.emptyText = "tok-1";
        App.userKeyPrefix = USER_KEY;
        // The tests read this user back through cachedUser. Its bind flag reads "0" until a bind
        // succeeds.
        TXXUserDBHelper.getInstance(app).cacheUserInfo(new TXXUser(null, USER_KEY, "u9", true, false, "0", "1", "123",
                "8600", "Head office", "ID", "9", "2020-01-01", "3", 5, 7, "BA", "13800000000", "F", "Road 1", "Li",
                "li", "", "", "A", "", "ag", "c", "e", "E1", "b", "r", "ar", "ag2", Arrays.asList("staff"),
                Arrays.asList("c1")));
    }

    @After
    public void tearDown() {
        backend.close();
        // Only agree starts signIn, so tests that never sign in leave it null.
        if (signIn != null) {
            signIn.close();
        }
        System.clearProperty("isales.api.url");
    }

    /**
     * The user is read from the cache on every call, so polling with await sees updates written by
     * the activity.
     */
    private TXXUser cachedUser() {
        return TXXUserDBHelper.getInstance(app).getUserFromCache(USER_KEY);
    }

    /**
     * Drains the started activities and returns whether the first one in package app.main is its
     * MainActivity. Intents from other packages are consumed along the way, so a later call sees
     * only activities started after this one.
     */
    private boolean mainScreenOpened() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && "app.main".equals(intent.getComponent().getPackageName())) {
                return "com.symerio.app.main.MainActivity".equals(intent.getComponent().getClassName());
            }
        }
        return false;
    }

    /** WeChat's side: the user agrees, and WeChat hands the app a code its sign-in API issued. */
    private SendAuth.Resp agree(String code) throws Exception {
        // The sign-in server holds port 443 until tearDown closes it.
        signIn = WeChatSignIn.start();
        signIn.registerApp(APP_ID, "YOUR_WECHAT_APP_SECRET");
        WeChatSignInServer.User user = new WeChatSignInServer.User();
        user.openid = "o-1";
        user.unionid = "u-1";
        user.nickname = "Wei";
        user.headimgurl = "https://example.org/wei.png";
        signIn.addUser(user);

        SendAuth.Req auth = new SendAuth.Req();
        auth.scope = "snsapi_userinfo";
        auth.state = "bind";
        // The intent the SDK starts toward WeChat is read back through nextRequest, so the answer
        // carries the state that was actually sent, here "bind".
        assertTrue(WeChatShareUtil.getInstance(app).getAPI().sendReq(auth));
        SendAuth.Req asked = new SendAuth.Req();
        asked.fromBundle(WeChatApp.nextRequest());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // With null, the server issues a real code for this app and openid o-1. Any other string
        // is used as given, and the server never issued it.
        resp.code = code != null ? code : signIn.issueCode(APP_ID, "o-1");
        resp.state = asked.state;
        return resp;
    }

    @Test
    public void signInWithWeChatBindsTheAccount() throws Exception {
        // answer packs the response with the extras and checksum the SDK reads. setup takes the
        // activity through create, start and resume.
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(agree(null))).setup();

        // Binding completes asynchronously, so the test polls until the cached bind flag turns
        // "1".
        await(() -> "1".equals(cachedUser().getIsBind()));
        assertEquals("Wei", cachedUser().getNickName());
        assertEquals("https://example.org/wei.png", cachedUser().getHeadUrl());
        assertEquals("u-1", backend.wxBindings.get(USER_KEY).get("unionId"));
        assertEquals("o-1", backend.wxBindings.get(USER_KEY).get("openId"));
        assertTrue(mainScreenOpened());
    }

    @Test
    public void aCodeWeChatNeverIssuedBindsNothing() throws Exception {
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(agree("forged"))).setup();

        // The test waits for the main screen first. It then runs the main looper for about half a
        // second (25 × 20 ms), so any late bind result would have arrived before the test checks
        // that nothing changed.
        await(this::mainScreenOpened);
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("0", cachedUser().getIsBind());
        assertNull(backend.wxBindings.get(USER_KEY));
    }

    @Test
    public void refusedSignInClosesWithoutBinding() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // A denied answer carries no code, so the activity finishes at once and nothing is bound.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(resp)).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals("0", cachedUser().getIsBind());
    }

    @Test
    public void shareResultGoesBackAndTheScreenCloses() throws Exception {
        WeChatShareUtil.getInstance(app, "tag", "app.main", "com.symerio.app.main.ShareBack", "onShare");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(resp)).setup().get();

        assertTrue(activity.isFinishing());
        // With the share utility set up first, a successful share shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedShareShowsTheWarning() throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(resp)).setup().get();

        // On a failed share, the dialog's tv_warn_msg shows the failed-share text.
        assertEquals("分享失败", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_msg)).getText().toString());
        assertFalse(activity.isFinishing());
        // The activity stays open until the dialog's tv_warn_true view is clicked. After that, no
        // main screen has been started.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_warn_true).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(mainScreenOpened());
    }
}
