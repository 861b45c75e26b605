/*
 * Checks the CRM panel on the outgoing call screen. setUp registers a CRM notice handler that
 * records each question as role and caller phone, and answers with an HTML snippet. call() sets
 * the brand's crm flag on the server, syncs it, dials on the SDK's screen, and runs two seconds of
 * main-looper time so the answer can reach the panel. With the flag at 1 the host is asked once
 * and the panel shows the answer's text; at 0 the host is never asked and the panel stays
 * invisible.
 */
package com.yx.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brasalio.isalessystem.R;
import com.yx.activity.USDKOutCallActivity;
import com.yx.api.USDKCommonManager;
import com.yx.common.biz.BrandInfoSync;
import com.yx.common.prefs.UserSession;
import com.yx.crm.USDKCrmAppCallback;
import com.yx.crm.USDKCrmAppCallbackData;
import com.yx.crm.USDKCrmNoticeData;
import com.yx.crm.USDKICrmNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's CRM answer about an outgoing call, in the call screen when the brand allows it. */
@RunWith(RobolectricTestRunner.class)
public class CrmPanelTest {
    private CallHarness sdk;
    /**
     * Written by the CRM handler and read by the test, so a thread-safe list is used.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        sdk = new CallHarness().login();
        USDKCommonManager.setUSDKCrmNotice(new USDKICrmNotice() {
            @Override
            public void onCrmNotice(USDKCrmNoticeData data, USDKCrmAppCallback callback) {
                asked.add(data.getRole() + " " + data.getCallerPhone());
                // The answer holds HTML tags; the screen is expected to show only the text, "VIP
                // client since 2019".
                callback.onCrmAppCallback(new USDKCrmAppCallbackData("<b>VIP</b> client since 2019"));
            }
        });
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    /** The brand's crm flag on the server, synced to the SDK; then a call on the SDK's screen. */
    private USDKOutCallActivity call(int crm) throws Exception {
        sdk.server.apps.get(sdk.app.getString(R.string.uxin_sdk_app_id)).baseInfo.put("crm", crm);
        BrandInfoSync.syncBrandInfo(sdk.app);
        // Waiting for stored brand info keeps the dial from running on settings from before the
        // sync.
        sdk.await("brand info", () -> UserSession.getBrandInfoValue(sdk.app) != null);
        USDKOutCallActivity screen = sdk.dialOnScreen("13900000002", "Wang", null).setup().get();
        sdk.awaitCall();
        // Two seconds of main-looper time let delayed work on the screen run before the asserts,
        // such as showing the CRM answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    @Test
    public void callScreenShowsWhatTheHostsCrmTellsAboutTheCall() throws Exception {
        USDKOutCallActivity screen = call(1);
        // Exactly one question was asked, with role 1 and the logged-in phone as the caller.
        assertEquals("[1 " + CallHarness.PHONE + "]", asked.toString());
        View root = screen.getWindow().getDecorView();
        assertEquals(View.VISIBLE, CallHarness.view(root, "uxin_call_sdk_call_layout_crm").getVisibility());
        assertEquals("VIP client since 2019", CallHarness.text(root, "uxin_call_sdk_call_crmInfo"));
    }

    @Test
    public void withoutTheBrandsCrmFlagTheHostIsNotAsked() throws Exception {
        USDKOutCallActivity screen = call(0);
        assertTrue(asked.isEmpty());
        assertEquals(View.INVISIBLE, CallHarness.view(screen.getWindow().getDecorView(), "uxin_call_sdk_call_layout_crm").getVisibility());
    }
}
