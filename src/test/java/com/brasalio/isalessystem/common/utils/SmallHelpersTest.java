/*
 * Checks small utilities under chosen screen qualifiers: pad detection, dp-to-pixel conversion,
 * the browser check, bitmap compression and the image picker's content URIs.
 */
package com.brasalio.isalessystem.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.brasalio.isalessystem.dao.ImagePickerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "xlarge-mdpi")
    public void padDp2pxAndInstalledCheck() {
        assertTrue(DeviceType.isPad(context));
        // At mdpi one dp is one pixel, so 3 dp gives 3 px.
        assertEquals(3, Dev.dp2px(context, 3));
        assertTrue(CheckAppIsAlive.checkBrowser(context));
    }

    @Test
    @Config(qualifiers = "normal-hdpi")
    public void phoneAndRoundingUp() {
        assertFalse(DeviceType.isPad(context));
        // At hdpi 3 dp is 4.5 px, and the result 5 shows that half a pixel rounds up.
        assertEquals(5, Dev.dp2px(context, 3));
    }

    @Test
    public void compressedImageComesBackAsBitmap() {
        Bitmap big = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.RED);
        Bitmap small = BitmapQuality.compressImage(big);
        // Compression keeps the width of 600; re-encoding below checks that the result is a usable
        // bitmap.
        assertEquals(600, small.getWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        small.compress(Bitmap.CompressFormat.JPEG, 100, out);
        assertTrue(out.size() > 0);
    }

    @Test
    public void imagePickerProviderSharesAppFiles() throws Exception {
        File f = new File(context.getFilesDir(), "pick.jpg");
        // createNewFile returns false when an earlier run left the file behind, and that case is
        // accepted too.
        assertTrue(f.createNewFile() || f.exists());
        // The authority has to match the provider's declared authority for a content URI to be
        // returned.
        Uri uri = ImagePickerProvider.getUriForFile(context, "com.brasalio.isalessystem.imagepicker", f);
        assertEquals("content", uri.getScheme());
        assertEquals("com.brasalio.isalessystem.imagepicker", uri.getAuthority());
    }
}
