/*
 * Drives the SDK's login screen the way a host app opens it, through startLoginByUxinSDK with the
 * number to be called, and logs in with a code the server sends. The form is reached by child
 * position: 1 is the user's phone field, 2 the code field, 3 the get-code button and 4 the login
 * button. askCodeAndEnter taps get-code, waits until the server has recorded a code for PHONE,
 * then enters that code or a different one and taps login.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yx.activity.USDKLoginActivity;
import com.yx.api.USDKCommonManager;
import com.yx.common.prefs.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private static final String PHONE = "13912345678";
    private static final String CALLEE = "13500000000";
    private ActivityController<USDKLoginActivity> screen;
    private SdkHarness sdk;
    private USDKLoginActivity activity;
    private ViewGroup form;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
        // the host opens the screen from one of its own
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        USDKCommonManager.startLoginByUxinSDK(host, CALLEE);
        // The intent the host started carries the callee as an extra, and the screen is built from
        // that same intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CALLEE, intent.getStringExtra("USDK_ACT_LOGIN_CALLED_PHONE_KEY"));
        screen = Robolectric.buildActivity(USDKLoginActivity.class, intent).setup();
        activity = screen.get();
        // The form is the first child of the activity's content view.
        form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // the user's own number, not the one to be called
        assertEquals("", ((EditText) form.getChildAt(1)).getText().toString());
        ((EditText) form.getChildAt(1)).setText(PHONE);
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
        sdk.close();
    }

    private TextView getCode() {
        return (TextView) form.getChildAt(3);
    }

    private void askCodeAndEnter(boolean right) throws Exception {
        getCode().performClick();
        sdk.await("code sent", () -> sdk.server.codesSent.containsKey(PHONE));
        String sent = sdk.server.codesSent.get(PHONE);
        ((EditText) form.getChildAt(2)).setText(right ? sent : "0000".equals(sent) ? "1111" : "0000");
        form.getChildAt(4).performClick();
    }

    @Test
    public void codeLoginStoresTheSessionAndConnects() throws Exception {
        askCodeAndEnter(true);
        // The screen finishing is the sign that login succeeded.
        sdk.await("login", () -> activity.isFinishing());

        assertEquals(PHONE, UserSession.getInstance().getCallerPhone(sdk.app));
        String ssid = UserSession.getInstance().getSsid(sdk.app);
        assertTrue(sdk.server.sessions.containsKey(ssid));
        // A code login leaves MODE_DEFAULT, unlike the MODE_DIRECT set at registration.
        assertEquals(UserSession.MODE_DEFAULT, UserSession.getInstance().getMode());
        sdk.await("TCP login", () -> sdk.server.logins == 1);
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndEndsTheCountdown() throws Exception {
        askCodeAndEnter(false);
        // Idling the main looper runs the posted UI work before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        sdk.await("answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // The button's first label and clickability come back, which shows the countdown was
        // stopped.
        assertEquals("获取验证码", getCode().getText().toString());
        assertTrue(getCode().isClickable());
        assertEquals("", UserSession.getInstance().getSsid(sdk.app));
    }

    @Test
    public void resendWaitsSixtySeconds() throws Exception {
        // each text the button shows: a busy machine may run two ticks in one turn of the looper
        List<String> shown = new CopyOnWriteArrayList<>();
        getCode().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                shown.add(text.toString());
            }

            @Override
            public void afterTextChanged(Editable text) {
            }
        });
        getCode().performClick();
        // The countdown starts at 60 and disables the button until it ends.
        sdk.await("countdown", () -> shown.stream().anyMatch(text -> text.startsWith("60")));
        assertFalse(getCode().isClickable());
        sdk.await("next second", () -> shown.stream().anyMatch(text -> text.startsWith("59")));
    }
}
