package com.yx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.brasalio.isalessystem.Await;
import com.brasalio.isalessystem.R;
import com.yx.api.USDKCommonManager;
import com.yx.api.login.USDKLoginParam;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.UserSession;
import com.yx.login.USDKIAppLoginCallback;
import com.yx.network.tcp.TcpManager;
import com.yx.network.tcp.USDKTcpService;
import com.yx.service.USDKConnectionService;
import com.yx.service.USDKCoreService;
import com.yx.ytx.call.client.USDKCallClient;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.SdkServer;

/**
 * The calling SDK against the stand-in server. Robolectric neither starts nor binds services by
 * itself, so startedServices() and the bind target do what Android would.
 */
public class SdkHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    public final SdkServer server;

    public SdkHarness() throws Exception {
        this(new SdkServer());
    }

    /** The app (App.onCreate has registered the SDK) and its account on the given server. */
    public SdkHarness(SdkServer server) throws Exception {
        this.server = server;
        server.addApp(app.getString(R.string.uxin_sdk_app_id), app.getString(R.string.uxin_sdk_app_key), "iSales");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // the SDK's log on (tests read it), which the app's release environment turns off
        com.yx.ytx.call.log.Logger.setShowLog(true);
        // the SDK's own setting of its server, pointed at the stand-in
        UsdkHttpApi.setBaseUrl(app, server.url());
        Intent bind = new Intent(USDKCoreService.START_ACTION).setPackage(app.getPackageName());
        USDKCoreService core = Robolectric.setupService(USDKCoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, USDKCoreService.class), core.onBind(bind));
    }

    /** The stand-in on the port of the app's settings for the SDK's servers (uxin_sdk_host and its neighbours). */
    public static SdkServer onTheAppsPort() throws Exception {
        return new SdkServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.uxin_sdk_host)).getPort());
    }

    /** Runs the services the SDK started, as Android would. */
    public void startedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (USDKConnectionService.ACTION_COM_YX_CALLSDK_START_ACTION.equals(intent.getAction())) {
                Robolectric.buildService(USDKConnectionService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Waits up to 10 s for the condition, running the main looper and started services. */
    public void await(String what, Callable<Boolean> condition) throws Exception {
        Await.await(what, () -> {
            startedServices();
            return condition.call();
        });
    }

    /** Logs in with a token (the host's account) and waits for the login callback. */
    public void tokenLogin(String phone, String accountId) throws Exception {
        USDKLoginParam param = new USDKLoginParam();
        param.phone = phone;
        param.accountId = accountId;
        final boolean[] done = {false};
        USDKCommonManager.loginUxinSDK(app, param, new USDKIAppLoginCallback() {
            @Override
            public void onSuccess(Object result) {
                done[0] = true;
            }

            @Override
            public void onFailed(Object result) {
                throw new AssertionError("login failed: " + result);
            }
        });
        await("TCP login", () -> done[0] && linkSettled());
    }

    /**
     * No link attempt is under way: the SDK refuses another one while one is, and the login is
     * heard before the attempt that made it has ended (TcpManager's flags).
     */
    public static boolean linkSettled() throws Exception {
        return !flag("connecting") && !flag("reconnecting");
    }

    private static boolean flag(String name) throws Exception {
        Field field = TcpManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(TcpManager.getInstance());
    }

    /** Ends the link and the session, so the next test starts clean. */
    public void close() {
        try {
            // a link attempt left going would refuse the next test's login
            for (int i = 0; i < 500 && !linkSettled(); i++) {
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        USDKCommonManager.logoutUxinSDK(app);
        ((USDKTcpService) USDKCallClient.getUSDKService(USDKCallClient.USDKTCPSERVICE)).discardTcpService();
        TcpManager.imServerAddresses.clear();
        UserSession.getInstance().setLoginCallback(null);
        server.close();
    }

    /** Each answer of the SDK's callbacks, in order: the result, or "failed " and the reason. */
    public static class Answers extends ArrayList<Object> implements IUSDKHttpCallback, USDKCallBack, USDKIAppLoginCallback {
        @Override
        public void onSuccess(Object result) {
            add(result);
        }

        @Override
        public void onFailed(Object result) {
            add("failed " + result);
        }

        /** Whether the i-th answer is a failure. */
        public boolean failed(int i) {
            return String.valueOf(get(i)).startsWith("failed ");
        }
    }
}
