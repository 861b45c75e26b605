/*
 * Covers call-back, where the server is asked to ring the user's phone instead of the app placing
 * the call. One test calls dialPhoneByDialback and checks both the success callback and the
 * request the server logged. The other two edit the brand's base info on the server, sync it into
 * the SDK, and open the call-back screen that dialPhoneByUxinSDK starts. They then check that the
 * screen closes when a phone call rings, or, with call-back refused, that it offers the phone's
 * own dialler.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.brasalio.isalessystem.R;
import com.yx.activity.USDKCallbackActivity;
import com.yx.api.USDKCommonManager;
import com.yx.api.dial.USDKIDialParam;
import com.yx.common.biz.BrandInfoSync;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.dial.interfaces.USDKDialbackCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Call-back: the server rings the user back (dialPhoneByDialback, and the call-back screen). */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {
    private CallHarness sdk;
    /**
     * The server's brand settings for this app's id. A change made here reaches the SDK only after
     * syncBrandInfo.
     */
    private JSONObject baseInfo;

    @Before
    public void setUp() throws Exception {
        sdk = new CallHarness().login();
        baseInfo = sdk.server.apps.get(sdk.app.getString(R.string.uxin_sdk_app_id)).baseInfo;
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    /**
     * Every test calls the same number with a 300-second limit, which appears as "mt 300" in the
     * server's call-back record.
     */
    private USDKIDialParam param() {
        USDKIDialParam param = new USDKIDialParam();
        param.setCalledPhone("13900000002");
        param.setLimitTalkTime(300);
        return param;
    }

    @Test
    public void dialbackAsksTheServerToCallBack() throws Exception {
        // A thread-safe list, so adds from the SDK's callback and reads on the test thread don't
        // conflict.
        final List<String> results = new CopyOnWriteArrayList<>();
        USDKCommonManager.dialPhoneByDialback(sdk.app, param(), new USDKDialbackCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFail(int code, String reason) {
                results.add(code + " " + reason);
            }
        });
        sdk.await("the answer", () -> !results.isEmpty());
        assertEquals("ok", results.get(0));
        // The record pairs the logged-in phone with the callee and the limit from param().
        assertEquals("[" + CallHarness.PHONE + " -> 13900000002, mt 300, tapeflag 0]", sdk.server.callBacks.toString());
    }

    /** The brand's call type (3: smart call-back, which picks call-back on a slow network). */
    private USDKCallbackActivity callBackScreen() throws Exception {
        baseInfo.put("calltype", 3);
        BrandInfoSync.syncBrandInfo(sdk.app);
        // The dial is held back until the SDK has stored call type 3; without this wait the old
        // call type could decide which screen starts.
        sdk.await("brand info", () -> UserSession.getCallType(sdk.app) == 3);
        USDKCommonManager.setDefaultCallingUIEnable(true);
        USDKCommonManager.dialPhoneByUxinSDK(sdk.app, param(), null);
        // Robolectric does not launch a started activity, so the intent is taken, checked, and
        // built into a live activity with setup().
        Intent started = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(USDKCallbackActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(USDKCallbackActivity.class, started).setup().get();
    }

    @Test
    public void callBackScreenWaitsForTheCall() throws Exception {
        USDKCallbackActivity screen = callBackScreen();
        sdk.await("the call-back", () -> !sdk.server.callBacks.isEmpty());
        assertEquals("稍后请接听来自［iSales］的来电", CallHarness.text(screen.getWindow().getDecorView(), "uxin_sdk_appName"));
        // a phone call ringing closes the page (the call-back is that call)
        sdk.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // Running the main looper delivers the ringing broadcast to the screen before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void refusedCallBackOffersThePhonesOwnDialler() throws Exception {
        // With cbflag 0 the call-back is refused. A dialog appears instead, its positive button
        // opens ACTION_DIAL on the callee's number, no call-back request reaches the server, and
        // the screen stays open.
        baseInfo.put("cbflag", 0);
        USDKCallbackActivity screen = callBackScreen();
        sdk.await("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());
        assertEquals(0, sdk.server.callBacks.size());
        assertEquals(false, screen.isFinishing());
    }
}
