/*
 * Drives an outgoing call on the SDK's own screen and checks the notifications the SDK posts while
 * that screen is paused, reading them by id through Robolectric's shadow notification manager. The
 * first call is answered, and its screen is paused and resumed to see the talking notification
 * appear and go; the server then ends it. A second call is paused before it is answered, to check
 * the in-call notification's caller name, its content intent and its hang-up button, which must
 * end the call on the server.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.yx.activity.USDKOutCallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import standin.SdkServer;

/** The call notifications shown while the call screen is away, and hang-up from them. */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {
    /**
     * Notification ids the test looks up. The in-call id is read for a call paused before it is
     * answered, and the other for a call paused while talking.
     */
    private static final int IN_CALL = 0x3001;
    private static final int CALLING = 0x3002;
    private CallHarness sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new CallHarness().login();
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void notificationsFollowTheCallOpenTheScreenAndHangUp() throws Exception {
        ActivityController<USDKOutCallActivity> screen = sdk.dialOnScreen("13900000002", "Wang", null).setup();
        SdkServer.Call call = sdk.awaitCall();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) sdk.app.getSystemService(Context.NOTIFICATION_SERVICE));

        sdk.server.answer(call);
        // Waiting for the one-second timer text fixes the talking notification's time field, so it
        // can be compared with "00:01".
        sdk.awaitStateText(screen.get(), "00:01");
        screen.pause();
        View talking = notifications.getNotification(CALLING).contentView.apply(sdk.app, null);
        assertEquals("00:01", CallHarness.text(talking, "uxin_call_sdk_notify_small_tv_time"));
        assertEquals("正在通话中", CallHarness.text(talking, "uxin_call_sdk_notify_small_tv_tips"));
        screen.resume();
        // Resuming the call screen has to remove the talking notification.
        assertNull(notifications.getNotification(CALLING));
        sdk.server.end(call, "bye");
        sdk.awaitStateText(screen.get(), "对方挂断");

        // a second call, away from its screen before the answer: the in-call notification
        ActivityController<USDKOutCallActivity> second = sdk.dialOnScreen("13900000003", "Zhao", null).setup();
        // lastCall changes only once the server has the new dial, so this waits for the second
        // call to exist before holding on to it.
        sdk.await("the second call", () -> sdk.server.lastCall() != call);
        SdkServer.Call ringing = sdk.server.lastCall();
        second.pause();
        Notification inCall = notifications.getNotification(IN_CALL);
        assertEquals("Zhao", CallHarness.text(inCall.contentView.apply(sdk.app, null), "uxin_call_sdk_notify_small_tv_name"));
        // Tapping the notification must reopen the outgoing call screen.
        assertEquals(USDKOutCallActivity.class.getName(),
                shadowOf(inCall.contentIntent).getSavedIntent().getComponent().getClassName());
        // The hang-up button is looked up in the big view, so that view is inflated from
        // bigContentView rather than from contentView.
        View big = inCall.bigContentView.apply(sdk.app, null);
        CallHarness.view(big, "uxin_call_sdk_notify_big_layout_hangup").performClick();
        // Both the end on the server and the removal of the in-call notification are required, and
        // the end must come from the app with cause 30.
        sdk.await("hung up from the notification", () -> "ended".equals(ringing.state)
                && notifications.getNotification(IN_CALL) == null);
        assertEquals("app 30", ringing.endedBy + " " + ringing.endCause);
    }
}
