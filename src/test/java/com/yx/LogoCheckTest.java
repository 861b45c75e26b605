/*
 * Checks that the SDK's logo check runs once per SDK version. At app start it adds one to
 * sdk_icon_changed in the EVENT_COMMON_REPORT prefs and stores the SDK version under UI_LOGO.
 * applyUiModify counts again only when the stored version differs from the current one.
 */
package com.yx;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brasalio.isalessystem.Await;
import com.yx.common.biz.UiModifyBiz;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.prefs.CallPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Object iconChanged() {
        return CallPrefs.getValue(app, "EVENT_COMMON_REPORT", "sdk_icon_changed", 0);
    }

    @Test
    public void theLogoIsCheckedOncePerSdkVersion() throws Exception {
        // at start the SDK finds the app's logo is not its own and counts it once
        Await.await("the logo check", () -> iconChanged().equals(1));
        assertEquals(1, iconChanged());
        assertEquals(USDKCallClient.UXIN_CALL_SDK_VERSION, CallPrefs.getValue(app, "USDKUIModifyBiz", "UI_LOGO", ""));
        // The stored version matches, so this call leaves the count at 1.
        UiModifyBiz.applyUiModify(app);
        assertEquals(1, iconChanged());

        // a newer SDK checks again
        CallPrefs.putValue(app, "USDKUIModifyBiz", "UI_LOGO", "0.9");
        UiModifyBiz.applyUiModify(app);
        assertEquals(2, iconChanged());
    }
}
