/*
 * Robolectric test that runs the call SDK helpers in one pass against one application context. It
 * covers avatar bitmaps, PNG and JPEG output, text files on mounted external storage, leaving full
 * screen, the timestamp nonce and device id, the network type for Wi-Fi, mobile and no network,
 * and a connectivity receiver. The steps run in order, and the storage state is set before any
 * file is written.
 */
package com.belromex.call.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.brasalio.isalessystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallSdkHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCallSdksHelpersWorkWhenCalled() throws Exception {
        // an initial avatar in the name's colour, the logo's PNG bytes, a JPEG file
        Bitmap avatar = ContactAvatarUtils.createBitmap(app.getResources(), 40, 40, "li", null, -1);
        float density = app.getResources().getDisplayMetrics().density;
        // The size is given in dp, so the bitmap is 40 times the screen density in pixels wide.
        assertEquals((int) (40 * density), avatar.getWidth());
        // The colour chosen for a name must be the same on every call.
        assertEquals(ContactAvatarUtils.getColorForName("li"), ContactAvatarUtils.getColorForName("li"));
        assertTrue(BitmapUtils.toPngBytes(BitmapUtils.decodeResource(app, R.drawable.uxin_logo)).length > 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File jpeg = new File(FileHelper.getStoragePath() + "avatar.jpg");
        // saveJpeg must report success and also leave a non-empty file.
        assertTrue(BitmapUtils.saveJpeg(jpeg, avatar) && jpeg.length() > 0);
        FileHelper.writeText("note.txt", "call back at 5");
        // The text comes back with a newline added after the single line written.
        assertEquals("call back at 5\n", FileHelper.readText(FileHelper.getStoragePath() + "note.txt"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Full screen is set first, so the assertion shows that setFullScreen(false) clears the
        // flag.
        ViewUtils.setFullScreen(activity, false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        long before = System.currentTimeMillis();
        long nonce = Long.parseLong(DeviceInfoUtils.createTimestampNonce());
        // The nonce must parse as a number greater than the start time and at most six
        // milliseconds past the check.
        assertTrue(nonce > before && nonce <= System.currentTimeMillis() + 6);
        // The device id is read with the phone-state permission granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertNotNull(DeviceInfoUtils.getDeviceId2(app));

        // the network type and its change broadcasts
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(NetworkUtils.NETWORK_WIFI, NetworkUtils.getNetworkType2(app));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On a mobile connection the telephony network type decides the class, and GPRS is
        // reported as 2G.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
        assertEquals(NetworkUtils.NETWORK_2G, NetworkUtils.getNetworkType2(app));
        // With no active network the result is NETWORK_NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkUtils.NETWORK_NONE, NetworkUtils.getNetworkType2(app));
        List<String> heard = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        NetworkReceiverUtils.registerNetworkReceiver(receiver, app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the queued broadcast before the test continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NetworkReceiverUtils.unregisterNetworkReceiver(receiver, app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only the broadcast sent while the receiver was registered is heard, so exactly one
        // action is recorded.
        assertEquals(1, heard.size());
    }
}
