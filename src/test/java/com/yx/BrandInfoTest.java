/*
 * Checks that brand sync copies the app's base info from the server into UserSession. Flags become
 * permission checks, calltype and appCode become values, and an answer that does not parse leaves
 * the stored info as it was. Each test edits the baseInfo JSON that the server serves for the app
 * id, starts a sync, then waits on a value the sync sets.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasalio.isalessystem.R;
import com.yx.common.biz.BrandInfoSync;
import com.yx.common.biz.BrandSyncLauncher;
import com.yx.common.prefs.UserSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrandInfoTest {
    private SdkHarness sdk;
    private JSONObject baseInfo;

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
        baseInfo = sdk.server.apps.get(sdk.app.getString(R.string.uxin_sdk_app_id)).baseInfo;
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void brandSyncStoresTheAppsBrandInfoAndFlags() throws Exception {
        // vbcontacts=1 and saveaddressbook=0 are set so the assertions below see
        // hasBrandPermission true and hasBrandCallPermission false.
        baseInfo.put("crm", 1).put("cbflag", 1).put("vbcontacts", 1).put("saveaddressbook", 0)
                .put("calltype", 2).put("appCode", 7);
        BrandSyncLauncher.startBrandSync(sdk.app, null, null);
        // The call type reaching 2 is the sign that this answer has been stored.
        sdk.await("brand info", () -> UserSession.getCallType(sdk.app) == 2);

        // "iSales" is the app name the server reports.
        assertEquals("iSales", UserSession.getBrandInfoValue(sdk.app));
        assertTrue(UserSession.hasCrmPermission(sdk.app));
        assertTrue(UserSession.hasCallbackPermission(sdk.app));
        assertTrue(UserSession.hasBrandPermission(sdk.app));
        assertFalse(UserSession.hasBrandCallPermission(sdk.app));
        assertEquals(7, UserSession.getBrandCode(sdk.app));
    }

    @Test
    public void aBrandAnswerThatDoesNotParseKeepsTheStoredInfo() throws Exception {
        baseInfo.put("crm", 1);
        BrandSyncLauncher.startBrandSync(sdk.app, null, null);
        sdk.await("brand info", () -> UserSession.hasCrmPermission(sdk.app));

        // one flag of the wrong type: the answer is a failure and is not stored
        baseInfo.put("crm", 0).put("calltype", "two");
        SdkHarness.Answers results = new SdkHarness.Answers();
        BrandInfoSync.fetchBrandInfo(sdk.app, results);
        sdk.await("the answer", () -> !results.isEmpty());
        assertTrue(results.failed(0));
        // crm is still on, even though the server now says 0.
        assertTrue(UserSession.hasCrmPermission(sdk.app));
    }
}
