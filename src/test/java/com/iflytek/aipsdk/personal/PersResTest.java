/*
 * Takes a personal resource through its server round trip. An upload before login is refused with
 * 10108. After login, the same upload succeeds and a download returns the exact bytes, while an
 * unknown name fails with 10112. Every call is awaited with next before the following one.
 */
package com.iflytek.aipsdk.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PersResTest {
    /**
     * With a capacity of one, add throws IllegalStateException if a second callback arrives before
     * next has taken the first.
     */
    private final BlockingQueue<Object> heard = new ArrayBlockingQueue<>(1);
    private final IPersResListener listener = new IPersResListener() {
        public void onLoginResult(String message, int code) { heard.add(code); }
        public void onUploadResult(String message, int code) { heard.add(code); }
        // A successful download yields the bytes themselves so assertArrayEquals can compare them.
        // Any other result yields the code.
        public void onDownloadResult(byte[] data, int code) { heard.add(code == 0 ? data : code); }
    };

    /**
     * This returns null after ten seconds without a callback, which then fails the assertion.
     */
    private Object next() throws InterruptedException {
        return heard.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void anUploadedResourceDownloadsAgainAfterLogin() throws Exception {
        PersRes res = new PersRes();
        byte[] words = "Li Lei\nHan Meimei".getBytes(StandardCharsets.UTF_8);
        res.upload("uid=u7,name=contacts", words, null, listener);
        assertEquals(10108, next());
        res.login("uid=u7", null, listener);
        assertEquals(0, next());
        res.upload("uid=u7,name=contacts", words, null, listener);
        assertEquals(0, next());
        res.download("uid=u7,name=contacts", null, listener);
        assertArrayEquals(words, (byte[]) next());
        res.download("uid=u7,name=other", null, listener);
        assertEquals(10112, next());
    }
}
