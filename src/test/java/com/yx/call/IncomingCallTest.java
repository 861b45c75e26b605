/*
 * Covers calls the server places to the app. ringScreen has the server call the logged-in phone
 * with the default UI on, waits for the SDK to start USDKInCallActivity, and builds that activity
 * from the started intent. text and click find that screen's views by resource name. The tests
 * answer and hang up from the screen, reject a call before answering, and let a caller give up.
 * With the UI off, a further test answers through the host's listener and the dial manager while
 * the harness records call states.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.belromex.call.utils.ResourceFinder;
import com.yx.activity.USDKInCallActivity;
import com.yx.api.USDKCommonManager;
import com.yx.ytx.call.dial.USDKOnIncomingCustomizedParam;
import com.yx.ytx.call.dial.interfaces.USDKOnDialEventCustomiedListener;
import com.yx.ytx.call.manager.USDKDialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.SdkServer;

/** A call the server places to the app: the SDK's in-call screen, or the host's listener. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private CallHarness sdk;
    /**
     * The in-call screen most recently opened by ringScreen, which text and click act on. The
     * reject test replaces it with the second call's screen.
     */
    private USDKInCallActivity screen;

    @Before
    public void setUp() throws Exception {
        sdk = new CallHarness().login();
    }

    @After
    public void tearDown() {
        // The listener is registered through a static call, so it is cleared here to keep it from
        // hearing another test's calls.
        USDKCommonManager.registerDialEventCustomiedListener(null);
        sdk.close();
    }

    /** The caller calls; the in-call screen the SDK started opens. */
    private SdkServer.Call ringScreen() throws Exception {
        USDKCommonManager.setDefaultCallingUIEnable(true);
        SdkServer.Call call = sdk.server.callApp(CallHarness.PHONE, "13900000009");
        // peek leaves the intent in place so that getNextStartedActivity can take it next.
        sdk.await("the in-call screen", () -> shadowOf(sdk.app).peekNextStartedActivity() != null);
        Intent started = shadowOf(sdk.app).getNextStartedActivity();
        assertEquals(USDKInCallActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through creation and resume, so its views exist before text()
        // reads them.
        screen = Robolectric.buildActivity(USDKInCallActivity.class, started).setup().get();
        assertEquals("13900000009", text("uxin_call_sdk_tv_incall_name"));
        return call;
    }

    private String text(String name) {
        // The found view is cast to TextView, so the name must belong to a text view.
        return ((TextView) ResourceFinder.findView(screen, name, screen.getWindow().getDecorView())).getText().toString();
    }

    private void click(String name) {
        ResourceFinder.findView(screen, name, screen.getWindow().getDecorView()).performClick();
    }

    @Test
    public void screenAnswersTalksAndHangsUp() throws Exception {
        SdkServer.Call call = ringScreen();
        click("uxin_call_sdk_layout_incall_answer");
        // The answer must change both the server's state and the red button's label.
        sdk.await("talking", () -> "talking".equals(call.state) && "挂断".equals(text("uxin_call_sdk_refuse_textview")));
        // Each check advances the main looper by 100 ms, so the screen's timer can tick while the
        // test waits for "00:01".
        sdk.await("the talk time", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "00:01".equals(text("uxin_call_sdk_tv_incall_time_state"));
        });
        click("uxin_call_sdk_layout_incall_hangup");
        // After the answer, the red button hangs up instead of rejecting. The server logs an end
        // by the app with cause 30, against cause 6 for the rejection below.
        sdk.await("hung up", () -> "ended".equals(call.state) && "自己挂断".equals(text("uxin_call_sdk_tv_incall_time_state")));
        assertEquals("app 30", call.endedBy + " " + call.endCause);
        // A second of main-looper time lets the screen's delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void redButtonBeforeAnsweringRejectsAndCallerCancelClosesTheScreen() throws Exception {
        SdkServer.Call call = ringScreen();
        click("uxin_call_sdk_layout_incall_hangup");
        sdk.await("rejected", () -> "ended".equals(call.state));
        assertEquals("app 6", call.endedBy + " " + call.endCause);

        // The second call opens a fresh screen, which is stored in screen before the caller ends
        // the call.
        SdkServer.Call second = ringScreen();
        sdk.server.end(second, "bye");
        sdk.await("the caller gave up", () -> "对方挂断".equals(text("uxin_call_sdk_tv_incall_time_state")));
    }

    @Test
    public void withoutTheScreenTheHostsListenerHearsTheCallAndAnswers() throws Exception {
        USDKCommonManager.setDefaultCallingUIEnable(false);
        final List<String> callers = new CopyOnWriteArrayList<>();
        USDKCommonManager.registerDialEventCustomiedListener(new USDKOnDialEventCustomiedListener() {
            @Override
            public void onIncomingListener(USDKOnIncomingCustomizedParam param) {
                callers.add(param.fPhone);
            }
        });
        // The harness records states from here on. Only two appear: one after the answer and one
        // for the hang-up, with no connecting or ringing states as in an outgoing call.
        USDKDialManager dialManager = (USDKDialManager) USDKCommonManager.getManager(USDKCommonManager.DIAL_MANAGER);
        dialManager.registerOnCallStateListener(sdk);
        SdkServer.Call call = sdk.server.callApp(CallHarness.PHONE, "13900000009");
        sdk.await("the listener", () -> !callers.isEmpty());
        assertEquals("13900000009", callers.get(0));
        dialManager.dialAnswer();
        sdk.await("talking", () -> "talking".equals(call.state));
        sdk.server.end(call, "bye");
        sdk.awaitStates(2);
        assertEquals("[4120 0 通话状态, 4121 31 对方挂断]", sdk.states.toString());
        // Removed here because tearDown does not unregister the state listener.
        dialManager.unregisterOnCallStateListener();
    }
}
