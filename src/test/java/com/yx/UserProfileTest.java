/*
 * Checks a nickname update through USDKCommonManager and how TalkUserInfoDisplay then shows that
 * callee: the server's nickname, and an avatar fetched from the server that is kept in a file
 * cache named by the MD5 of its URL and also in memory. In setUp, SdkProfileCalls.on adds the
 * profile calls to the server. The second test shows that an update for an unknown account fails
 * with the server's reason.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.call.utils.Md5Utils;
import com.yx.api.USDKCommonManager;
import com.yx.common.biz.TalkUserInfoDisplay;
import com.yx.ytx.call.client.USDKCallClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;

import standin.SdkProfileCalls;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private SdkHarness sdk;
    private final SdkHarness.Answers results = new SdkHarness.Answers();

    @Before
    public void setUp() throws Exception {
        sdk = new SdkHarness();
        SdkProfileCalls.on(sdk.server);
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void theUpdatedProfileIsWhatTheCalleeIsShownAs() throws Exception {
        sdk.tokenLogin("13800000001", "staff-1");
        // The update is for the logged-in account, so the server's Account record for staff-1 then
        // holds the new nickname.
        USDKCommonManager.updateUserInfo(sdk.app, "13800000001", "staff-1", "Manager Li", results);
        sdk.await("the update", () -> !results.isEmpty());
        assertFalse(results.failed(0));
        SdkServer.Account account = sdk.server.accounts.get("staff-1");
        assertEquals("Manager Li", account.nickname);

        // Points the account's avatar at a path the server serves, holding a 6 by 6 PNG. The width
        // 6 later tells this image apart from the default head.
        account.imgurl = sdk.server.url() + "img/li.png";
        Bitmap avatar = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        avatar.compress(Bitmap.CompressFormat.PNG, 100, png);
        sdk.server.files.put("img/li.png", png.toByteArray());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView head = new ImageView(activity);
        TextView name = new TextView(activity);
        // Only the phone is given, with an empty first string, so the name and avatar shown come
        // from the server's record for that number.
        new TalkUserInfoDisplay().showTalkUserInfo(activity, TalkUserInfoDisplay.MODE_DEFAULT, "", "13800000001", head, name);
        sdk.await("the callee's name", () -> "Manager Li".equals(name.getText().toString()));
        // the default head shows until the avatar is fetched, then the avatar, kept in the file cache
        File cached = new File(USDKCallClient.getBitMapCacheDir(), Md5Utils.md5(account.imgurl));
        sdk.await("the avatar", () -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 6 && cached.exists());

        // shown again from memory when the server no longer has it
        sdk.server.files.clear();
        ImageView again = new ImageView(activity);
        com.yx.common.imageloader.USDKImageloaderManager.loadBitmap(account.imgurl, again, 0);
        assertEquals(6, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anUnknownAccountsUpdateFailsWithTheServersReason() throws Exception {
        // No login and an account the server does not know: the text after the "failed " prefix
        // that Answers adds is the server's own reason.
        USDKCommonManager.updateUserInfo(sdk.app, "13800000009", "nobody", "X", results);
        sdk.await("the update", () -> !results.isEmpty());
        assertEquals("failed unknown account", results.get(0));
    }
}
