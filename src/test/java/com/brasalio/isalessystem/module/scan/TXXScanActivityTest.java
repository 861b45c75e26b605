/*
 * Drives the scan screen under Robolectric and records the ScanEvents it posts on the default
 * EventBus; this test object subscribes around each test. Album tests grant storage permission,
 * tap the capture button, and answer the picker intent with a PNG written to the cache folder. One
 * PNG holds a generated QR code and one is blank. The last test leaves the permission unheld and
 * steps through the request answers, the refusal toast and the settings dialog.
 */
package com.brasalio.isalessystem.module.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.module.scan.event.ScanEvent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TXXScanActivityTest {

    /**
     * Every ScanEvent posted while registered, in order; tests count them and read their code.
     */
    private final List<ScanEvent> events = new ArrayList<>();

    @Subscribe
    public void onScan(ScanEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering keeps this instance from receiving events posted during later tests.
        EventBus.getDefault().unregister(this);
    }

    /** Album: the picked picture is decoded, its code posted, and the screen closes. */
    @Test
    public void albumPictureWithCodePostsItAndCloses() throws Exception {
        // With the permission already held, the capture tap opens the picker directly instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TXXScanActivity activity = Robolectric.buildActivity(TXXScanActivity.class).setup().get();
        Intent pick = pickAlbum(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Encodes the URL into a 300 × 300 module matrix; the loops paint each set bit black and
        // the rest white, so the bitmap can be decoded back.
        BitMatrix matrix = new QRCodeWriter().encode("https://example.com/card?id=42", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                qr.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Answers the pick intent as the picker would, passing the PNG's file URI back as the
        // result data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png(qr, "qr.png")));

        // Exactly one event, carrying the decoded text, and the activity finishes.
        assertEquals(1, events.size());
        assertEquals("https://example.com/card?id=42", events.get(0).getCode());
        assertTrue(activity.isFinishing());
    }

    /** A picture with no code keeps the screen open and says so; back then posts a null code. */
    @Test
    public void pictureWithoutCodeSaysSoAndBackPostsNull() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TXXScanActivity activity = Robolectric.buildActivity(TXXScanActivity.class).setup().get();
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // A plain white picture has no code to find.
        blank.eraseColor(Color.WHITE);
        shadowOf(activity).receiveResult(pickAlbum(activity), Activity.RESULT_OK, new Intent().setData(png(blank, "blank.png")));

        TextView status = activity.findViewById(R.id.zxing_status_view);
        // The status view shows the no-code message, no event is posted and the screen stays open.
        assertEquals("照片中未识别到二维码", status.getText().toString());
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());

        // Back posts one event with a null code and finishes.
        activity.findViewById(R.id.iv_scan_back).performClick();
        assertEquals(1, events.size());
        assertNull(events.get(0).getCode());
        assertTrue(activity.isFinishing());
    }

    /** Permission helper: the system request, its answer, then the settings dialog after a refusal. */
    @Test
    public void albumPermissionIsRequestedThenLeadsToSettingsAfterRefusal() {
        // No permission is granted here, so the capture tap must ask for it.
        TXXScanActivity activity = Robolectric.buildActivity(TXXScanActivity.class).setup().get();
        activity.findViewById(R.id.tv_scan_capture).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request code is read back so the answers below match the pending request.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;

        // -1 is PackageManager.PERMISSION_DENIED; a refusal shows the settings-hint toast.
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("相册被禁止，请在设置中开启相册权限", ShadowToast.getTextOfLatestToast());

        // 0 is PERMISSION_GRANTED; the activity then starts the album picker.
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // refused for good: the next tap offers the app's settings page
        activity.findViewById(R.id.tv_scan_capture).performClick();
        // onRequestPermissionsResult was called directly, so the application never really holds
        // the permission; the next tap takes the refused path and shows this dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("权限被禁止，打开应用设置", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Confirming opens the app-details settings page for this package.
        dialog.findViewById(R.id.dialog_exit_true).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    /**
     * Taps capture and returns the intent started for a result; receiveResult needs that intent to
     * route the answer to its request.
     */
    private static Intent pickAlbum(TXXScanActivity activity) {
        activity.findViewById(R.id.tv_scan_capture).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Writes the bitmap as a PNG to the app's cache folder and returns its file URI; the quality
     * argument does not affect PNG. The stream closes before returning, so the file is complete.
     */
    private static Uri png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
