/*
 * Tests the full-size photo screen against a local HTTP server. The server serves an 8x8 red PNG
 * at /photo.png, answers 404 for any other path, and counts every request. open points the
 * screen's imgUrl extra at the server and keeps running the main looper until the loading bar is
 * gone. The tests then check whether the loaded image or the placeholder is shown. The server is
 * started before each test and stopped after it.
 */
package com.brasalio.isalessystem.module.knowledge_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.bm.library.PhotoView;
import com.brasalio.isalessystem.R;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BigPhotoBrowseActivityTest {

    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        // The PNG is encoded once here, so every request is answered with the same bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port, which open reads back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/photo.png");
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) {
                    body.write(image);
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private BigPhotoBrowseActivity open(String path) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigPhotoBrowseActivity.class)
                .putExtra("imgUrl", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        BigPhotoBrowseActivity activity =
                Robolectric.buildActivity(BigPhotoBrowseActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.pb_loading);
        // The image finishes loading on another thread and then posts back to the main thread. The
        // loop therefore keeps idling the main looper, with 20 ms sleeps, for up to 10 s. If the
        // bar is still showing at the deadline it returns anyway, and the GONE assertion in the
        // test fails.
        long end = System.currentTimeMillis() + 10000;
        while (progress.getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void showsTheImageHidesTheBarAndClosesOnTap() throws Exception {
        BigPhotoBrowseActivity activity = open("/photo.png");
        PhotoView photo = activity.findViewById(R.id.photoview);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        // Exactly one request shows the image was fetched only once.
        assertEquals(1, requests.get());
        assertTrue(photo.getDrawable() instanceof GlideBitmapDrawable);

        // A tap on the photo closes the screen.
        photo.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadHidesTheBarAndShowsThePlaceholder() throws Exception {
        BigPhotoBrowseActivity activity = open("/missing.png");
        PhotoView photo = activity.findViewById(R.id.photoview);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
        // Only requires that the missing URL was requested; the number of attempts is not pinned
        // down.
        assertTrue(requests.get() >= 1);
        assertFalse(photo.getDrawable() instanceof GlideBitmapDrawable);
        // A width of 48 tells the placeholder apart from the 8-pixel image.
        assertEquals(48, photo.getDrawable().getIntrinsicWidth());
    }
}
